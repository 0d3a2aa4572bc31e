package app.di2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import okhttp3.logging.HttpLoggingInterceptor

object LoggingInterceptorFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val interceptor = HttpLoggingInterceptor()
        // BODY level logs headers plus full request and response bodies.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        return interceptor
    }
}
