package app.ui.observers

import pl.prinovia.app.ui.MainViewModel

class IgnoreUpdateAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // Credentials state is cleared before the notification permission handling runs.
        viewModel.credentialsStateFlow.value = EmptyState
        viewModel.handleNotificationPermission()
    }

}
