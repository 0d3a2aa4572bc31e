/*
 * Registers the Gson instance from SessionStoreFactory and two SharedPreferences singletons told
 * apart by PreferenceScope qualifiers. DEFAULT opens a plain private file and SECURED an encrypted
 * one. Consumers must ask with named(PreferenceScope.DEFAULT) or named(PreferenceScope.SECURED),
 * because an unqualified SharedPreferences lookup matches neither.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.di2

import android.content.SharedPreferences
import com.google.gson.Gson
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry

class PreferencesModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        val rootQualifier = ScopeRegistry.rootScopeQualifier
        
        // Session store
        val sessionStoreDefinition = BeanDefinition(
            rootQualifier,
            Gson::class,
            null,
            SessionStoreFactory,
            Kind.Singleton
        )
        val sessionStore = SingleInstanceFactory(sessionStoreDefinition)
        module.indexPrimaryType(sessionStore)
        // Gson is registered under its own type with no qualifier, which is how RetrofitFactory
        // finds it.
        if (module._createdAtStart) module.eagerInstances.add(sessionStore)

        // Default preferences
        val defaultPrefsDefinition = BeanDefinition(
            rootQualifier,
            SharedPreferences::class,
            named(PreferenceScope.DEFAULT),
            PreferencesProvider,
            Kind.Singleton
        )
        val defaultPrefs = SingleInstanceFactory(defaultPrefsDefinition)
        // The qualifier is part of the index key. So this definition and the SECURED one below get
        // separate entries even though both declare SharedPreferences.
        module.indexPrimaryType(defaultPrefs)
        if (module._createdAtStart) module.eagerInstances.add(defaultPrefs)

        // Secured preferences
        val securedPrefsDefinition = BeanDefinition(
            rootQualifier,
            SharedPreferences::class,
            named(PreferenceScope.SECURED),
            EncryptedPreferencesProvider,
            Kind.Singleton
        )
        val securedPrefs = SingleInstanceFactory(securedPrefsDefinition)
        module.indexPrimaryType(securedPrefs)
        // EncryptedPreferencesProvider runs only on first request. Keystore work therefore happens
        // when secured preferences are first needed, unless the module is eager.
        if (module._createdAtStart) module.eagerInstances.add(securedPrefs)
    }
}
