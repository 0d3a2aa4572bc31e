package app.ui.observers


class NotificationPermissionGrantedAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // Only a Visible state is cleared; any other state is left untouched.
        if (viewModel.missingPermissionStateFlow.value is MessageDialogFragment.ViewState.Visible<*>) {
            viewModel.missingPermissionStateFlow.value = MessageDialogFragment.ViewState.Hidden
        }
    }

}
