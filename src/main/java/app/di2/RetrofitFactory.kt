package app.di2

import com.google.gson.Gson
import java.util.Objects
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Factory for creating Retrofit dependencies.
 */
object RetrofitFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val baseUrl = "https://api-v2.app.example/".toHttpUrl()
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        
        val lastPathSegment = baseUrl.pathSegments[baseUrl.pathSegments.size - 1]
        if ("" != lastPathSegment) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }
        
        // The client and session store come from the container; the session store is passed to the
        // converter factory.
        val client = scope.get<OkHttpClient>()
        val sessionStore = scope.get<Gson>()

        // Retrofit's builder adds its built-in converters before the Gson one and its default
        // call adapter after any added here.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(sessionStore))
            .build()
    }
}
