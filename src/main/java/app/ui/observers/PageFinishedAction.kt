/*
 * Hides the splash overlay by setting its view-model flag to false.
 */
package app.ui.observers


class PageFinishedAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        viewModel.splashOverlayStateFlow.value = false
    }

}
