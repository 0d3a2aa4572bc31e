package app.ui.observers

import pl.prinovia.app.ui.MainViewModel

class NotificationPermissionGrantedAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // Only a LoadedState is cleared; any other state is left untouched.
        if (viewModel.versionStateFlow.value is LoadedState<*>) {
            viewModel.versionStateFlow.value = EmptyState
        }
    }

}
