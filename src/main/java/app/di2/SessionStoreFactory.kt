package app.di2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import com.google.gson.Gson

object SessionStoreFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Ignores scope and params; each call returns a new Gson.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any = Gson()
}
