package app.ui.observers

import pl.prinovia.app.ui.MainViewModel

class PageFinishedAction(
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // Each finished page resets the flag to false.
        viewModel.biometricsStateFlow.value = false
    }

}
