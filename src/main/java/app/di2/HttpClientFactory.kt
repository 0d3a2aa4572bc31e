package app.di2

import okhttp3.OkHttpClient

/**
 * Factory for creating HTTP client dependencies.
 */
object HttpClientFactory : Function2<r6.d, o6.a_2, Any> {
    /**
     * Each call builds a separate client with OkHttp default settings.
     */
    override fun invoke(scope: r6.d, params: o6.a_2): Any = 
        OkHttpClient.Builder().build()
}
