/*
 * Opens the app's plain SharedPreferences file in MODE_PRIVATE using the container's Context. Any
 * failure to resolve that Context becomes a MissingAndroidContextException with setup advice.
 */
package app.di2

import android.content.Context
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PreferencesProvider : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val context = try {
            scope.get<Context>()
        } catch (e: Exception) {
            throw MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        return context.getSharedPreferences("prinovia_preferences", Context.MODE_PRIVATE)
    }
}
