/*
 * Forwards the held text to the view model's event channel when invoked.
 */
package app.ui.observers


class CopyToClipboardAction(
    val viewModel: MainViewModel,
    val text: String,
) {

    suspend operator fun invoke() = viewModel.eventChannel.send(text)

}
