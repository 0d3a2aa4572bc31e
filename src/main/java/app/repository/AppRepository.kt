package app.repository

import android.app.Application
import android.content.SharedPreferences
import app.service.ApiService
import app.service.VersionCallback
import auth.VersionCheck
import okhttp3.OkHttpClient
import java.util.Locale

internal class AppRepository(
    private val service: ApiService,
    private val preferences: SharedPreferences,
    val securedPreferences: SharedPreferences,
    val httpClient: OkHttpClient,
    val context: Application
) {
    suspend fun checkVersions(): VersionCheck {
        val callback = VersionCallback()
        return runCatching {
            val locale = Locale.getDefault()
            val language = locale.language
            val response = service.getVersions(language, callback)
            val status = response.status
            val url = response.url
            if (response.isError)
                VersionCheck.Error(response.message)
            else if (status == null || url == null)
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
}
