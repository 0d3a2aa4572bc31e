/*
 * Makes the missing-permission dialog visible, with Unit as its payload, when invoked.
 */
package app.ui.observers


class MissingNotificationPermissionAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        viewModel.missingPermissionStateFlow.value = MessageDialogFragment.ViewState.Visible(Unit)
    }

}
