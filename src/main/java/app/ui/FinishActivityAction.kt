/*
 * Ignores the dialog passed in and finishes the activity held at construction.
 */
package app.ui

import pl.prinovia.app.ui.MainActivity

class FinishActivityAction(private val activity: MainActivity) : (ConfirmDialogFragment) -> Unit {
    override fun invoke(activity: ConfirmDialogFragment) {
        this.activity.finish()
    }

}
