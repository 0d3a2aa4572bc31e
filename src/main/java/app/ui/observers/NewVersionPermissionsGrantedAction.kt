/*
 * Runs the new-version download once permissions are granted: it hides the update dialog, marks
 * the download dialog busy, then loads url through the download use case. On success it clears the
 * busy state and emits the file, then a completion signal; Idle or a non-cancellation error shows
 * the error dialog.
 */
package app.ui.observers

import auth.AuthResult
import kotlin.coroutines.cancellation.CancellationException

class NewVersionPermissionsGrantedAction(
    val url: String,
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        viewModel.versionStateFlow.value = MessageDialogFragment.ViewState.Hidden
        // Visible(null) marks the download as in progress until a result arrives.
        viewModel.downloadStateFlow.value = MessageDialogFragment.ViewState.Visible(null)
        try {
            // Idle and any thrown error end in the same reset; other results leave downloadStateFlow
            // at Visible(null).
            when (val result = viewModel.downloadNewVersionUseCase.loadRemoteData(url)) {
                AuthResult.Idle -> {
                    viewModel.downloadStateFlow.value = MessageDialogFragment.ViewState.Hidden
                    viewModel.errorDialogStateFlow.value = MessageDialogFragment.ViewState.Visible(null)
                }
                is AuthResult.Success -> {
                    viewModel.downloadStateFlow.value = MessageDialogFragment.ViewState.Hidden
                    // The file is sent before the completion signal, so the two sends happen in
                    // that order.
                    viewModel.fileChannel.send(result.file)
                    viewModel.completionChannel.send(Unit)
                }
                else -> { /* Ignore */ }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine still stops; otherwise a normal cancel
            // would show the error dialog.
            if (e is CancellationException) throw e
            viewModel.downloadStateFlow.value = MessageDialogFragment.ViewState.Hidden
            viewModel.errorDialogStateFlow.value = MessageDialogFragment.ViewState.Visible(null)
        }
    }

}
