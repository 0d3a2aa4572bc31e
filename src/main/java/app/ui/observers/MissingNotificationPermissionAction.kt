package app.ui.observers

import pl.prinovia.app.ui.MainViewModel

class MissingNotificationPermissionAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // Unit carries no data, so only the state's presence matters.
        viewModel.versionStateFlow.value = Unit.asState
    }

}
