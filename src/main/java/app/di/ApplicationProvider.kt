/*
 * Supplies the Koin definition's instance by returning the stored context cast to Application,
 * ignoring scope and parameters; a non-Application context fails the cast.
 */
package app.di

import android.app.Application
import android.content.Context

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ApplicationProvider(private val context: Context) : (Scope, ParametersHolder) -> Application {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Application = context as Application
}
