/*
 * Wraps the API service, preferences, HTTP client and application context so callers can ask the
 * server for version status and store Base64 images in the cache directory. checkVersions turns
 * the service's response into a VersionCheck, and saveImage suspends until ImageToCache resumes it
 * with the written file or null.
 */
package app.repository

import android.app.Application
import android.content.SharedPreferences
import app.api.ApiService
import auth.VersionCheck
import okhttp3.OkHttpClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.util.Locale

class AppRepository(
    private val service: ApiService,
    val preferences: SharedPreferences,
    val securedPreferences: SharedPreferences,
    val httpClient: OkHttpClient,
    val context: Application
) {
    suspend fun checkVersions(): VersionCheck {
        // Any thrown failure, such as a network error or a status with no matching UpdateStatus
        // (first throws NoSuchElementException), becomes VersionCheck.Error(null).
        return runCatching {
            val locale = Locale.getDefault()
            val language = locale.language
            val response = service.getVersions(language)
            val status = response.status
            val url = response.url
            if (response.isError)
                VersionCheck.Error(response.message)
            else if (status == null || url == null)
                // A non-error response without status or url cannot build an UpdateState.
                VersionCheck.Error(null)
            else
                VersionCheck.UpdateState(response.message,
                    VersionCheck.UpdateState.UpdateStatus.values()
                    .first { it.value == status },
                    url)
        }.getOrElse { error ->
            VersionCheck.Error(null)
        }

    }

    val sharedPreferences get() = preferences

    /**
     * ImageToCache runs synchronously inside this block, so the decoding and writing happen on the
     * calling thread.
     */
    suspend fun saveImage(imageData: String, fileName: String): File? =
        suspendCancellableCoroutine { ImageToCache(imageData, this, fileName, it, GlobalScope)() }
}
