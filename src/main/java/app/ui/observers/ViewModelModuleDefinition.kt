/*
 * Koin module body registering MainViewModel as a view model through MainViewModelFactory.
 */
package app.ui.observers

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

internal val ViewModelModuleDefinition: Module.() -> Unit = {
    viewModel(definition = MainViewModelFactory)
}
