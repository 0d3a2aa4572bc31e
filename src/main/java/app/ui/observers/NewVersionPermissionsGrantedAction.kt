package app.ui.observers

import auth.AuthResult
import kotlin.coroutines.cancellation.CancellationException

class NewVersionPermissionsGrantedAction(
    val url: String,
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        viewModel.versionStateFlow.value = MessageDialogFragment.ViewState.Hidden
        // null.asState marks the download as in progress until a result arrives.
        viewModel.eventStateFlow.value = MessageDialogFragment.ViewState.Visible(null)
        try {
            // Idle and any thrown error end in the same reset; other results leave eventStateFlow
            // at null.asState.
            when (val result = viewModel.downloadNewVersionUseCase.loadRemoteData(url)) {
                AuthResult.Idle -> {
                    viewModel.eventStateFlow.value = MessageDialogFragment.ViewState.Hidden
                    viewModel.availabilityStateFlow.value = MessageDialogFragment.ViewState.Visible(null)
                }
                is AuthResult.Success -> {
                    viewModel.eventStateFlow.value = MessageDialogFragment.ViewState.Hidden
                    // The file send completes before completion is signalled.
                    viewModel.fileChannel.send(result.file)
                    viewModel.completionChannel.send(Unit)
                }
                else -> { /* Ignore */ }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            viewModel.eventStateFlow.value = MessageDialogFragment.ViewState.Hidden
            viewModel.availabilityStateFlow.value = MessageDialogFragment.ViewState.Visible(null)
        }
    }

}
