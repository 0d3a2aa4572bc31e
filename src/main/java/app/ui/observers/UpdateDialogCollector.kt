/*
 * Drives the update dialog tagged "dialogUpdate" from view-state emissions. Hidden dismisses any
 * such dialog. Visible with an UpdateState whose status ordinal is non-zero picks the text and
 * buttons by that ordinal. It creates the dialog only if none is found by tag, then rebinds the
 * callbacks. Any other value, a missing state or ordinal 0 leaves the screen unchanged.
 */
package app.ui.observers

import auth.VersionCheck
import kotlinx.coroutines.flow.FlowCollector
import pl.prinovia.app.R
import pl.prinovia.app.ui.MainActivity

class UpdateDialogCollector<T>(private val activity: MainActivity) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    val state: VersionCheck.UpdateState?;
    var title: String;
    var message: String;
    var negativeLabel: String? = null;
    var negativeCallback: ViewModelRetryAction? = null;
    var fragment: MessageDialogFragment? = null;
    if (value == MessageDialogFragment.ViewState.Hidden) {
      fragment = activity.supportFragmentManager.findFragmentByTag("dialogUpdate") as? MessageDialogFragment;
      fragment?.dismissAllowingStateLoss();
    } else if (value is MessageDialogFragment.ViewState.Visible<*>) {
      // This is a safe cast, so an extra of another type yields null and no dialog appears.
      state = value.extra as? VersionCheck.UpdateState;
      // Status ordinal 0: no dialog, 1: required update, 2: optional update
      if (state != null && state.status.ordinal != 0) {
        when (state.status.ordinal) {
          1 -> {
            title = activity.getString(R.string.update_app_required_title);
            message = activity.getString(R.string.update_app_required_message);
          }
          // Only the optional case gets a negative button and retry action. The required case
          // leaves both null, so its dialog has no negative button.
          2 -> {
            title = activity.getString(R.string.update_app_optional_title);
            message = activity.getString(R.string.update_app_optional_message);
            negativeLabel = activity.getString(R.string.update_app_negative);
            negativeCallback = ViewModelRetryAction(activity);
          }
          else -> throw NoWhenBranchMatchedException();
        }
        fragment = activity.supportFragmentManager.findFragmentByTag("dialogUpdate") as? MessageDialogFragment;
        if (fragment == null ) {
          fragment = MessageDialogFragment.newInstance(true, title = title, message = message, negative = negativeLabel, positive = activity.getString(R.string.update_app_positive));
          fragment.show(activity.supportFragmentManager, "dialogUpdate");
        }
        // The positive action receives this emission's state, so a reused dialog acts on the
        // latest data.
        fragment.positiveCallback = OpenUrlAction(activity, state);
        // The negative callback is assigned only when one was chosen. An existing dialog shown for
        // a required update keeps any negative callback it already had.
        negativeCallback?.let { fragment.negativeCallback = it }
      }
    }
  }
}
