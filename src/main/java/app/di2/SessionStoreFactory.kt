package app.di2

import com.google.gson.Gson
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SessionStoreFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Ignores scope and params; each call returns a new Gson.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any = Gson()
}
