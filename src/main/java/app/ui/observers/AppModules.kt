/*
 * Builds the Koin modules; viewModelModule is declared first because appModule's definition
 * includes it when module() runs.
 */
package app.ui.observers

import org.koin.dsl.module

internal object AppModules {
    val viewModelModule = module(moduleDeclaration = ViewModelModuleDefinition)
    val appModule = module(moduleDeclaration = AppModuleDefinition)
}
