package app.di

import android.app.Application
import android.content.Context

import parameters.Parameters
import scopes.DiScope

class ApplicationProvider(private val context: Context) : (DiScope, Parameters) -> Application {
    /**
     * The cast throws ClassCastException unless the supplied context is the Application object
     * itself.
     */
    override fun invoke(scope: DiScope, parameters: Parameters): Application = context as Application
}
