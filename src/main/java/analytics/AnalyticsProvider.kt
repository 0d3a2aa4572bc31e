/*
 * Builds the app's analytics clients once at startup and exposes them as one process-wide tracker;
 * reading tracker before init has run throws, because the property is lateinit and only init
 * assigns it.
 */
package analytics

import android.app.Application
import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.appsflyer.AppsFlyerLib
import pl.prinovia.app.R

/** Gives the tracker that holds the Amplitude and AppsFlyer clients, set up once at start. */
object AnalyticsProvider {

    class Tracker(val amplitude: Amplitude, val appsFlyerLib: AppsFlyerLib)

    lateinit var tracker: Tracker
        private set

    fun init(app: Application) {
        val amplitude = Amplitude(Configuration(app.getString(R.string.amplitude_api_key), app))
        // AppsFlyer's init() needs its licence-verification library, which no registry serves here.
        tracker = Tracker(amplitude, AppsFlyerLib.getInstance())
    }
}
