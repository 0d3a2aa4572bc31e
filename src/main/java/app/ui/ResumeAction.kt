/*
 * Ignores the dialog and launches the view model's resumeApp on its viewModelScope, so the work
 * outlives the dialog.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.prinovia.app.ui.MainActivity

class ResumeAction(private val activity: MainActivity) : (ConfirmDialogFragment) -> Unit {
    override fun invoke(dialog: ConfirmDialogFragment) {
        activity.viewModel.apply { viewModelScope.launch { resumeApp() } }
    }

}
