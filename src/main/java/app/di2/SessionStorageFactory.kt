package app.di2

import android.content.SharedPreferences
import app.api.ApiService
import app.storage.SessionStorage

/**
 * Factory for creating session storage dependencies.
 */
object SessionStorageFactory : Function2<r6.d, o6.a_2, Any> {
    override fun invoke(scope: r6.d, params: o6.a_2): Any {
        val api = scope.a(null, ApiService::class, null) as ApiService
        
        val defaultPrefsQualifier = a0.b_2.P(PreferenceScope.DEFAULT)
        // Two SharedPreferences are registered; these qualifiers must match those in
        // PreferencesModule, since only the qualifier tells them apart.
        val defaultPrefs = scope.a(null, SharedPreferences::class, defaultPrefsQualifier) as SharedPreferences
        
        val securedPrefsQualifier = a0.b_2.P(PreferenceScope.SECURED)
        val securedPrefs = scope.a(null, SharedPreferences::class, securedPrefsQualifier) as SharedPreferences
        
        return SessionStorage(api, defaultPrefs, securedPrefs)
    }
}
