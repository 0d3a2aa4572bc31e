package app.di

import android.app.Application
import android.content.Context

import common.Helpers
import definitions.Definition
import factories.SingleFactory
import modules.DiModule
import registry.ScopeRegistry

import pl.prinovia.app.PrinoViaApp

class AppModule(app: PrinoViaApp) : (DiModule) -> Unit {
    private val context: Context = app


    override fun invoke(module: DiModule) {

        // The Application comes from the already-running app object, so the provider only returns
        // it and never constructs one.
        val definition = Definition(ScopeRegistry.ROOT_QUALIFIER, Application::class, null, ApplicationProvider(context), 1)
        val factory = SingleFactory(definition)
        module.saveFactory(factory)
        // Eager registration only when the module asks for instances created at start.
        if (module.createdAtStart) {
            module.eagerInstances.add(factory)
        }

        // The single Application instance is also bound as Context
        val binds = arrayOf(Context::class, Application::class)
        // Appended rather than replaced, so types already bound on the definition are kept.
        definition.secondaryTypes = definition.secondaryTypes + binds
        for (type in binds) {
            // Both keys point at one SingleFactory, so resolving either type yields the same
            // object.
            val key = Helpers.indexKey(type, definition.qualifier, definition.scopeQualifier)
            module.mappings[key] = factory
        }
    }
}
