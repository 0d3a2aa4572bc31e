/*
 * Builds AppRepository, the object ApiModule registers, from five container lookups. These are the
 * API service, both SharedPreferences singletons picked by PreferenceScope qualifier, the
 * OkHttpClient and the Application.
 */
package app.di2

import android.app.Application
import android.content.SharedPreferences
import app.api.ApiService
import app.repository.AppRepository
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Factory for creating session storage dependencies.
 */
object SessionStorageFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Resolving ApiService first also builds Retrofit, OkHttpClient and Gson if they do not
        // exist yet.
        val api = scope.get<ApiService>()
        
        val defaultPrefsQualifier = named(PreferenceScope.DEFAULT)
        val defaultPrefs = scope.get<SharedPreferences>(defaultPrefsQualifier)
        
        val securedPrefsQualifier = named(PreferenceScope.SECURED)
        val securedPrefs = scope.get<SharedPreferences>(securedPrefsQualifier)
        
        val httpClient = scope.get<OkHttpClient>()
        // Unlike the preference providers, this lookup is not wrapped. A missing Application
        // therefore fails with Koin's own resolution error.
        val context = scope.get<Application>()

        return AppRepository(api, defaultPrefs, securedPrefs, httpClient, context)
    }
}
