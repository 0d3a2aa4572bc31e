package app.di2

import okhttp3.logging.HttpLoggingInterceptor

object LoggingInterceptorFactory : Function2<r6.d, o6.a_2, Any> {
    override fun invoke(scope: r6.d, params: o6.a_2): Any {
        val interceptor = HttpLoggingInterceptor()
        // BODY level logs headers plus full request and response bodies.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        return interceptor
    }
}
