/*
 * Registers the application object in a Koin module as a root-scope singleton. It builds the bean
 * definition and its single-instance factory by hand, which is why internal Koin members must be
 * reachable. It then indexes that one factory under both Application and Context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.di

import android.app.Application
import android.content.Context

import org.koin.core.definition.Kind
import org.koin.core.definition.indexKey
import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

import pl.prinovia.app.PrinoViaApp

class AppModule(app: PrinoViaApp) : (Module) -> Unit {
    private val context: Context = app


    override fun invoke(module: Module) {

        val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, Application::class, null, ApplicationProvider(context), Kind.Singleton)
        val factory = SingleInstanceFactory(definition)
        module.indexPrimaryType(factory)
        // The factory is queued for eager creation only when the module is marked
        // created-at-start.
        if (module._createdAtStart) {
            module.eagerInstances.add(factory)
        }

        // The single Application instance is also bound as Context
        val binds = arrayOf(Context::class, Application::class)
        definition.secondaryTypes = definition.secondaryTypes + binds
        for (type in binds) {
            // Each key combines the type, the qualifier and the scope qualifier, so both lookups
            // resolve to the same factory and therefore the same instance.
            val key = indexKey(type, definition.qualifier, definition.scopeQualifier)
            module.mappings[key] = factory
        }
    }
}
