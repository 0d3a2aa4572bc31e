package app.di2

import app.storage.SessionStorage

class ApiModule : Function1<n6.a_2, Unit> {
    override fun invoke(module: n6.a_2) {
        val rootQualifier = q6.b_2.c

        // Session storage
        val sessionStorageDefinition = j6.a_2(
            rootQualifier,
            SessionStorage::class,
            null,
            SessionStorageFactory,
            1
        )
        // SessionStorage needs ApiService from NetworkModule and both qualified SharedPreferences
        // from PreferencesModule.
        val sessionStorageFactory = l6.c_2(sessionStorageDefinition)
        module.a(sessionStorageFactory)
        if (module.a) module.c.add(sessionStorageFactory)
    }
}
