package app.di2

import app.api.ApiService
import e7.b0_2
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class NetworkModule : Function1<n6.a_2, Unit> {
    override fun invoke(module: n6.a_2) {
        val rootQualifier = q6.b_2.c

        // Logging interceptor
        val loggingDefinition = j6.a_2(
            rootQualifier,
            HttpLoggingInterceptor::class,
            null,
            LoggingInterceptorFactory,
            1
        )
        val loggingFactory = l6.c_2(loggingDefinition)
        module.a(loggingFactory)
        if (module.a) module.c.add(loggingFactory)

        // HTTP client
        val httpClientDefinition = j6.a_2(
            rootQualifier,
            OkHttpClient::class,
            null,
            HttpClientFactory,
            1
        )
        val httpClientFactory = l6.c_2(httpClientDefinition)
        module.a(httpClientFactory)
        if (module.a) module.c.add(httpClientFactory)

        // Retrofit
        val retrofitDefinition = j6.a_2(
            rootQualifier,
            b0_2::class,
            null,
            RetrofitFactory,
            1
        )
        // RetrofitFactory resolves OkHttpClient and i4.h_2 from the container, so both must stay
        // registered; i4.h_2 comes from PreferencesModule.
        val retrofitFactory = l6.c_2(retrofitDefinition)
        module.a(retrofitFactory)
        if (module.a) module.c.add(retrofitFactory)

        // API service
        val apiServiceDefinition = j6.a_2(
            rootQualifier,
            ApiService::class,
            null,
            ApiServiceFactory,
            1
        )
        // ApiServiceFactory resolves the b0_2 registered just above; SessionStorageFactory in
        // ApiModule in turn depends on this ApiService.
        val apiServiceFactory = l6.c_2(apiServiceDefinition)
        module.a(apiServiceFactory)
        if (module.a) module.c.add(apiServiceFactory)
    }
}
