package app.ui.observers

import pl.prinovia.app.ui.MainViewModel

class IgnoreNotificationsAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // Drops whatever version state is present, unconditionally, unlike
        // NotificationPermissionGrantedAction.
        viewModel.versionStateFlow.value = EmptyState
    }

}
