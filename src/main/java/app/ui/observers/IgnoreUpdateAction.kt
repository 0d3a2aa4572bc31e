package app.ui.observers


class IgnoreUpdateAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // The update dialog state is cleared before the notification permission handling runs.
        viewModel.versionStateFlow.value = MessageDialogFragment.ViewState.Hidden
        viewModel.handleNotificationPermission()
    }

}
