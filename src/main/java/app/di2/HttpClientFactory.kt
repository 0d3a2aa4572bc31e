/*
 * Supplies the OkHttpClient singleton: a client built with the builder's defaults, ignoring the
 * scope and parameters it receives.
 */
package app.di2

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating HTTP client dependencies.
 */
object HttpClientFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any = 
        OkHttpClient.Builder().build()
}
