/*
 * Creates view models by resolving kClass from a Scope with the given parameters. Each request
 * wraps the optional initializer and that request's CreationExtras in an ExtrasViewModelFactory.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.viewmodel.ExtrasViewModelFactory
import factory.ViewModelFactoryBase
import kotlin.reflect.KClass
import qualifier.Qualifier
import scope.Scope

class ViewModelFactory(
    val kClass: KClass<out ViewModel>,
    val scope: Scope,
    val parameters: Qualifier?,
    val initializer: (() -> ViewModelFactoryBase)?
) : ViewModelProvider.Factory {
    /**
     * A new ExtrasViewModelFactory is built on every call and passed to scope.get as a supplier;
     * the result is cast to T unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val extrasFactory = ExtrasViewModelFactory(initializer, extras)
        return scope.get(
            { extrasFactory },
            kClass,
            parameters
        ) as T
    }
}
