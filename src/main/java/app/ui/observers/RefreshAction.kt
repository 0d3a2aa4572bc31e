/*
 * Dialog callback that runs RetryCoroutine for the activity's view model, launched in
 * viewModelScope so it continues after the dialog is dismissed.
 */
package app.ui.observers

import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import pl.prinovia.app.ui.MainActivity

class RefreshAction(private val activity: MainActivity) : (MessageDialogFragment) -> Unit {
    private val viewModel get() = activity.viewModel

    override fun invoke(it: MessageDialogFragment) {
        viewModel.viewModelScope.launch {
            RetryCoroutine(viewModel)()
        }
    }
}
