package app.ui.observers

import pl.prinovia.app.ui.MainViewModel

class CopyToClipboardAction(
    val viewModel: MainViewModel,
    val text: String,
) {

    /**
     * Suspends until eventChannel accepts the text, so callers must run in a coroutine.
     */
    suspend operator fun invoke() = viewModel.eventChannel.send(text)

}
