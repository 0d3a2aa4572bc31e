package app.ui.observers

import auth.AuthResult
import pl.prinovia.app.ui.MainViewModel

class NewVersionPermissionsGrantedAction(
    val url: String,
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        viewModel.credentialsStateFlow.value = EmptyState
        // null.asState marks the download as in progress until a result arrives.
        viewModel.eventStateFlow.value = null.asState
        try {
            // Idle and any thrown error end in the same reset; other results leave eventStateFlow
            // at null.asState.
            when (val result = viewModel.downloadNewVersionUseCase.loadRemoteData(url)) {
                AuthResult.Idle.instance -> {
                    viewModel.eventStateFlow.value = EmptyState
                    viewModel.availabilityStateFlow.value = null.asState
                }
                is AuthResult.File -> {
                    viewModel.eventStateFlow.value = EmptyState
                    // The file send completes before completion is signalled.
                    viewModel.fileChannel.send(result.file)
                    viewModel.completionChannel.send(Unit)
                }
                else -> { /* Ignore */ }
            }
        } catch (e: Throwable) {
            viewModel.eventStateFlow.value = EmptyState
            viewModel.availabilityStateFlow.value = null.asState
        }
    }

}
