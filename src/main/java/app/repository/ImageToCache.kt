/*
 * Decodes a Base64 image string, optionally with a data URI prefix, into a bitmap and writes it as
 * cacheDir/<fileName>.png. It resumes the continuation with that file, or with null after logging
 * any failure.
 */
package app.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume

class ImageToCache(private val imageData: String, private val repository: AppRepository, private val fileName: String, private val continuation: CancellableContinuation<File?>, val scope: CoroutineScope) {

    operator fun invoke() {
        // Catching Throwable also covers Base64's IllegalArgumentException on malformed input.
        try {
            // Skip a data URI prefix such as "data:image/png;base64," if present
            val imagePart = imageData.indexOf("base64,").let { if (it == -1) 0 else it + 7 }
            val imageString = imageData.substring(imagePart)
            val imageBytes = Base64.decode(imageString, Base64.DEFAULT)
            // decodeByteArray returns null for bytes that are not an image, so compress then
            // throws and the catch resumes null.
            val imageDecoded = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            val file = File(repository.context.cacheDir, "$fileName.png")
            if (file.exists()) file.delete()
            // PNG is lossless, so the quality value of 100 has no effect.
            FileOutputStream(file).use { imageDecoded.compress(Bitmap.CompressFormat.PNG, 100, it) }
            continuation.resume(file)
        } catch (e: Throwable) {
            Log.e("AppLog", "imageToCache error", e)
            continuation.resume(null)
        }
    }
}
