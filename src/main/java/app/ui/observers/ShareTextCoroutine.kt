/*
 * Passes the shared text into the view model's text channel.
 */
package app.ui.observers

internal class ShareTextCoroutine(
    private val viewModel: MainViewModel,
    private val text: String,
) {
    suspend operator fun invoke() {
        viewModel.textChannel.send(text)
    }
}
