/*
 * Turns a shared base64 blob into an image file on the IO dispatcher and hands the file to the
 * view model's image channel.
 */
package app.ui.observers

import auth.Event
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class ShareImageCoroutine(
    private val viewModel: MainViewModel,
    private val shareItem: Event.ShareContent,
) {
    suspend operator fun invoke() {
        val useCase = viewModel.base64BlobToImageUseCase
        val base64Blob = shareItem.base64Blob
        val title = shareItem.title
        val repository = useCase.repository
        // The image is produced in a background coroutine, which resumes this one with the file
        val file = suspendCancellableCoroutine<File?> { continuation ->
            GlobalScope.launch(Dispatchers.IO) {
                continuation.resume(repository.saveImage(base64Blob, title))
            }
        }
        // A null file means the repository produced no image, and nothing is sent then.
        file?.let {
            viewModel.imageChannel.send(it)
        }
    }
}
