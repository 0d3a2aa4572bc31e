/*
 * Koin module body that includes the view-model module's definitions.
 */
package app.ui.observers

import org.koin.core.module.Module

internal val AppModuleDefinition: Module.() -> Unit = {
    includes(AppModules.viewModelModule)
}
