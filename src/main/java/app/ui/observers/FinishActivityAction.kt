package app.ui.observers

import pl.prinovia.app.ui.MainActivity

class FinishActivityAction(private val activity: MainActivity) : (ActionEvent) -> Unit {
    override fun invoke(it: ActionEvent) {
        // The event's contents are ignored, and any event closes the activity.
        activity.finish()
    }
}
