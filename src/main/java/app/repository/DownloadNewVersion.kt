/*
 * Downloads the file at url through the repository's OkHttp client into cacheDir/update.apk and
 * resumes a waiting coroutine with the outcome. invoke only enqueues the call. DownloadCallback
 * then runs on OkHttp's thread and resumes the continuation once on every path. It resumes with
 * AuthResult.Success(file) after a full write, or AuthResult.Idle on a network failure, a non-2xx
 * status, a missing body or a write error.
 */
package app.repository

import auth.AuthResult
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume

class DownloadNewVersion(val url: String, private val repository: AppRepository, private val continuation: CancellableContinuation<AuthResult>) {
    operator fun invoke() {
        val request = Request.Builder().url(url).build()
        repository.httpClient.newCall(request).enqueue(DownloadNewVersion.DownloadCallback(continuation, repository))
    }

    private class DownloadCallback(private val continuation: CancellableContinuation<AuthResult>, private val repository: AppRepository) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resume(AuthResult.Idle)
        }

        override fun onResponse(call: Call, response: Response) {
            // The response is closed on every path, so its connection is released.
            response.use {
                // isSuccessful covers codes 200 to 299; anything else, such as 404, resumes Idle
                // before any earlier update.apk is touched.
                if (!response.isSuccessful) {
                    continuation.resume(AuthResult.Idle)
                    return
                }
                val byteSteam = response.body?.byteStream() ?: kotlin.run {
                    continuation.resume(AuthResult.Idle)
                    return
                }
                val file = File(repository.context.cacheDir, "update.apk")
                // The earlier copy is removed before writing; FileOutputStream would truncate it
                // anyway.
                if (file.exists()) file.delete()
                // OkHttp only logs what onResponse throws, so a cut download or a failed write
                // resumes here, or the waiting coroutine would never end.
                try {
                    // readBytes holds the whole body in memory before writing, so the full
                    // download must fit in the heap.
                    FileOutputStream(file).use { it.write(byteSteam.readBytes()) }
                } catch (e: IOException) {
                    continuation.resume(AuthResult.Idle)
                    return
                }
                continuation.resume(AuthResult.Success(file))
            }
        }

    }
}
