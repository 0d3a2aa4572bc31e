package app.di2

import android.content.SharedPreferences

class PreferencesModule : Function1<n6.a_2, Unit> {
    override fun invoke(module: n6.a_2) {
        val rootQualifier = q6.b_2.c
        
        // Session store
        val sessionStoreDefinition = j6.a_2(
            rootQualifier,
            i4.h_2::class,
            null,
            SessionStoreFactory,
            1
        )
        val sessionStore = l6.c_2(sessionStoreDefinition)
        module.a(sessionStore)
        if (module.a) module.c.add(sessionStore)

        // Default preferences
        val defaultPrefsDefinition = j6.a_2(
            rootQualifier,
            SharedPreferences::class,
            a0.b_2.P(PreferenceScope.DEFAULT),
            PreferencesProvider,
            1
        )
        // Both SharedPreferences definitions share one type; only the DEFAULT or SECURED qualifier
        // separates them, so every lookup must pass the matching qualifier.
        val defaultPrefs = l6.c_2(defaultPrefsDefinition)
        module.a(defaultPrefs)
        if (module.a) module.c.add(defaultPrefs)

        // Secured preferences
        val securedPrefsDefinition = j6.a_2(
            rootQualifier,
            SharedPreferences::class,
            a0.b_2.P(PreferenceScope.SECURED),
            EncryptedPreferencesProvider,
            1
        )
        // Resolving this definition runs EncryptedPreferencesProvider, which may create a keystore
        // key the first time.
        val securedPrefs = l6.c_2(securedPrefsDefinition)
        module.a(securedPrefs)
        if (module.a) module.c.add(securedPrefs)
    }
}
