/*
 * Turns error-dialog view states into UI actions: Hidden dismisses the dialog tagged
 * "dialogError", and Visible shows one only if no dialog with that tag exists, so repeated
 * emissions reuse one dialog. Other values are ignored.
 */
package app.ui.observers

import kotlinx.coroutines.flow.FlowCollector
import pl.prinovia.app.R
import pl.prinovia.app.ui.MainActivity

class ErrorDialogCollector<T>(private val activity: MainActivity) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    var fragment: MessageDialogFragment? = null;
    if (value == MessageDialogFragment.ViewState.Hidden) {
      fragment = activity.supportFragmentManager.findFragmentByTag("dialogError") as? MessageDialogFragment;
      fragment?.dismissAllowingStateLoss();
    } else if (value is MessageDialogFragment.ViewState.Visible<*>) {
      fragment = activity.supportFragmentManager.findFragmentByTag("dialogError") as? MessageDialogFragment;
      if (fragment == null ) {
        // A null extra falls back to the generic unknown-error text.
        val message = value.extra as String? ?: activity.getString(R.string.unknown_error);
        fragment = MessageDialogFragment.newInstance(false, message, negative = activity.getString(R.string.exit), positive = activity.getString(R.string.try_again));
        fragment.show(activity.supportFragmentManager, "dialogError");
      }
      // Callbacks are reassigned on every Visible, including when an existing dialog was found by
      // tag.
      fragment.positiveCallback = RefreshAction(activity);
      fragment.negativeCallback = FinishActivityAction(activity);
    }
  }
}
