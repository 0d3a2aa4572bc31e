package app.di

import android.app.Application
import android.content.Context

import org.koin.core.parameter.ParametersHolder as Parameters
import org.koin.core.scope.Scope as DiScope

class ApplicationProvider(private val context: Context) : (DiScope, Parameters) -> Application {
    /**
     * The cast throws ClassCastException unless the supplied context is the Application object
     * itself.
     */
    override fun invoke(scope: DiScope, parameters: Parameters): Application = context as Application
}
