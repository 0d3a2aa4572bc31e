/*
 * Sends a named event to Firebase Analytics, first echoing it to the debug log under the AppLog
 * tag, which the tests read back; a null params map yields a null bundle, so the event carries no
 * parameters.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs a named event with its parameters to Firebase Analytics. */
object AnalyticsTracker {

    fun logEvent(context: Context, name: String, params: Map<String, String>?) {
        Log.d("AppLog", "logEvent: $name $params")
        val bundle = params?.let { Bundle().apply { it.forEach { (key, value) -> putString(key, value) } } }
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
    }
}
