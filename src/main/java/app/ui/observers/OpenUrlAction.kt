/*
 * Dialog callback that runs DownloadNewVersionAction with the update state's URL, launched in the
 * view model's scope so it continues after the dialog closes.
 */
package app.ui.observers

import androidx.lifecycle.viewModelScope
import auth.VersionCheck
import kotlinx.coroutines.launch
import pl.prinovia.app.ui.MainActivity

class OpenUrlAction(private val activity: MainActivity, private val link: VersionCheck.UpdateState): (MessageDialogFragment) -> Unit {
    private val viewModel get() = activity.viewModel

    override fun invoke(it: MessageDialogFragment) {
        viewModel.viewModelScope.launch {
            DownloadNewVersionAction(link.url, viewModel)()
        }
    }
}
