/*
 * Dialog callback that closes the activity, ignoring which dialog triggered it.
 */
package app.ui.observers

import pl.prinovia.app.ui.MainActivity

class FinishActivityAction(private val activity: MainActivity) : (MessageDialogFragment) -> Unit {
    override fun invoke(it: MessageDialogFragment) {
        activity.finish()
    }
}
