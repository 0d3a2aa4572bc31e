package app.di2

import e7.b0_2
import e7.s_2
import e7.w_2
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import java.util.ArrayList
import java.util.Objects

/**
 * Factory for creating Retrofit dependencies.
 */
object RetrofitFactory : Function2<r6.d, o6.a_2, Any> {
    override fun invoke(scope: r6.d, params: o6.a_2): Any {
        val platform = w_2.c
        val converterFactories = mutableListOf<Any>()
        val callAdapterFactories = mutableListOf<e7.c_2.a_2>()
        
        val baseUrl = "https://api-v2.app.example/".toHttpUrl()
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        
        val lastPathSegment = baseUrl.pathSegments[baseUrl.pathSegments.size - 1]
        if ("" != lastPathSegment) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }
        
        // The client and session store come from the container; the session store is passed to the
        // converter factory.
        val client = scope.a(null, OkHttpClient::class, null) as OkHttpClient
        val sessionStore = scope.a(null, i4.h_2::class, null) as i4.h_2
        converterFactories.add(f7.a_2(sessionStore))
        
        val callbackExecutor = platform.a()
        val defaultCallAdapterFactory = e7.h_2(callbackExecutor)
        val allCallAdapterFactories = ArrayList<e7.c_2.a_2>(callAdapterFactories).apply {
            addAll(if (platform.a) listOf(e7.e_2.a, defaultCallAdapterFactory) 
                  else listOf(defaultCallAdapterFactory))
        }
        
        // Converter factories keep this order: e7.a_2 first, then the ones built above, then the
        // platform extra.
        val allConverterFactories = mutableListOf<Any>().apply {
            add(e7.a_2())
            addAll(converterFactories)
            addAll(if (platform.a) listOf(s_2.a) else emptyList())
        }
        
        return b0_2(client,
            baseUrl,
            java.util.Collections.unmodifiableList(allConverterFactories),
            java.util.Collections.unmodifiableList(allCallAdapterFactories),
            callbackExecutor)
    }
}
