/*
 * Registers four unqualified root-scope singletons through Koin's internal definition API: the
 * logging interceptor, OkHttpClient, Retrofit and ApiService. Each factory runs when its type is
 * first requested, or at start if the module is eager. Retrofit and ApiService pull their inputs
 * from the container at that point. So the chain from OkHttpClient and Gson through Retrofit to
 * ApiService is resolved on demand, not by the order of the blocks below.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.di2

import app.api.ApiService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry
import retrofit2.Retrofit

class NetworkModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        val rootQualifier = ScopeRegistry.rootScopeQualifier

        // Logging interceptor
        val loggingDefinition = BeanDefinition(
            rootQualifier,
            HttpLoggingInterceptor::class,
            null,
            LoggingInterceptorFactory,
            Kind.Singleton
        )
        // SingleInstanceFactory runs the factory once and returns the cached object on later
        // requests.
        val loggingFactory = SingleInstanceFactory(loggingDefinition)
        // indexPrimaryType maps the type, null qualifier and root scope to this factory. Another
        // definition with the same type and no qualifier would land on the same key.
        module.indexPrimaryType(loggingFactory)
        // AppModules builds this module without createdAtStart, so this branch adds nothing there.
        if (module._createdAtStart) module.eagerInstances.add(loggingFactory)

        // HTTP client
        val httpClientDefinition = BeanDefinition(
            rootQualifier,
            OkHttpClient::class,
            null,
            HttpClientFactory,
            Kind.Singleton
        )
        val httpClientFactory = SingleInstanceFactory(httpClientDefinition)
        module.indexPrimaryType(httpClientFactory)
        if (module._createdAtStart) module.eagerInstances.add(httpClientFactory)

        // Retrofit
        val retrofitDefinition = BeanDefinition(
            rootQualifier,
            Retrofit::class,
            null,
            RetrofitFactory,
            Kind.Singleton
        )
        // RetrofitFactory resolves OkHttpClient and Gson from the container, so both must stay
        // registered; Gson comes from PreferencesModule.
        val retrofitFactory = SingleInstanceFactory(retrofitDefinition)
        module.indexPrimaryType(retrofitFactory)
        if (module._createdAtStart) module.eagerInstances.add(retrofitFactory)

        // API service
        val apiServiceDefinition = BeanDefinition(
            rootQualifier,
            ApiService::class,
            null,
            ApiServiceFactory,
            Kind.Singleton
        )
        // ApiServiceFactory resolves the Retrofit registered just above; SessionStorageFactory in
        // ApiModule in turn depends on this ApiService.
        val apiServiceFactory = SingleInstanceFactory(apiServiceDefinition)
        module.indexPrimaryType(apiServiceFactory)
        if (module._createdAtStart) module.eagerInstances.add(apiServiceFactory)
    }
}
