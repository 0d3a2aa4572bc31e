package app.di2

import android.content.Context

object PreferencesProvider : Function2<r6.d, o6.a_2, Any> {
    override fun invoke(scope: r6.d, params: o6.a_2): Any {
        val context = try {
            // A failed Context lookup is rethrown with setup guidance instead of the raw
            // resolution error.
            scope.a(null, Context::class, null) as Context
        } catch (e: Exception) {
            throw b6.a_2("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        return context.getSharedPreferences("prinovia_preferences", Context.MODE_PRIVATE)
    }
}
