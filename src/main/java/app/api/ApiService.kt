/*
 * Declares the Retrofit call that fetches the version status for a language as a GET on versions,
 * relative to the Retrofit base URL, and decodes the reply into VersionResponse through the
 * Retrofit converter.
 */
package app.api

import retrofit2.http.GET
import retrofit2.http.Query

/** The version server: which version is current for this app, in the user's language. */
interface ApiService {

    @GET("versions")
    suspend fun getVersions(@Query("language") language: String): VersionResponse
}

/** The reply of [ApiService.getVersions]; status is one of VersionCheck.UpdateState.UpdateStatus's values. */
data class VersionResponse(
    val status: String?,
    val url: String?,
    val message: String,
    val isError: Boolean,
)
