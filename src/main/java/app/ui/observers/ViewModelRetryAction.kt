/*
 * Dialog callback that launches IgnoreUpdateAction in the view model's scope; the clicked dialog
 * itself is not used.
 */
package app.ui.observers

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.prinovia.app.ui.MainActivity

class ViewModelRetryAction(private val activity: MainActivity) : (MessageDialogFragment) -> Unit {
    private val viewModel get() = activity.viewModel

    override fun invoke(it: MessageDialogFragment) {
        viewModel.viewModelScope.launch {
            IgnoreUpdateAction(viewModel)()
        }
    }
}
