package app.ui.observers


class IgnoreNotificationsAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // Drops whatever missing-permission state is present, unconditionally, unlike
        // NotificationPermissionGrantedAction.
        viewModel.missingPermissionStateFlow.value = MessageDialogFragment.ViewState.Hidden
    }

}
