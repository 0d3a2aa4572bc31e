/*
 * Makes one module whose only content is the preferences, network and API modules from AppModules,
 * included as they are.
 */
package app.di2

import org.koin.core.module.Module

class CombinedModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        val modules = arrayOf(
            AppModules.preferencesModule,
            AppModules.networkModule,
            AppModules.apiModule
        )
        module.includes(*modules)
    }
}
