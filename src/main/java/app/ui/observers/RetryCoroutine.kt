/*
 * Hides the error dialog, then reruns the view model's initialization.
 */
package app.ui.observers

internal class RetryCoroutine(
    private val viewModel: MainViewModel,
) {
    suspend operator fun invoke() {
        viewModel.errorDialogStateFlow.value = MessageDialogFragment.ViewState.Hidden
        viewModel.initialize()
    }
}
