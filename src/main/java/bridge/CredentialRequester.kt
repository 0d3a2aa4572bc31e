/*
 * Turns a callback-style download into a suspend call. loadRemoteData suspends the caller and
 * launches DownloadNewVersion on the IO dispatcher with the URL, repository and continuation. It
 * returns whatever AuthResult later resumes that continuation.
 */
package bridge

import app.repository.AppRepository
import app.repository.DownloadNewVersion
import auth.AuthResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CredentialRequester(val repository: AppRepository) {
    suspend fun loadRemoteData(url: String): AuthResult {
        return suspendCancellableCoroutine { continuation ->
            GlobalScope.launch(
                Dispatchers.IO,
                block = { DownloadNewVersion(url, repository, continuation)() }
            )
        }
    }
}
