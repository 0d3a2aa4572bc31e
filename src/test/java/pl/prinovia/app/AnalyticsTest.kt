/*
 * Sends bridge messages through MainActivity and checks their analytics effects: a user id set on
 * and cleared from Optimove, AppsFlyer and Amplitude, and Analytics-topic messages turning into
 * logged events. Amplitude's id is polled with waitFor, while the other two are asserted straight
 * after send.
 */
package pl.prinovia.app

import analytics.AnalyticsProvider
import com.appsflyer.AppsFlyerProperties
import com.optimove.android.Optimove
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.prinovia.app.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest : AppTest() {
    private val amplitude get() = AnalyticsProvider.tracker.amplitude
    private fun appsFlyerUserId() = AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID)

    private fun started(): MainActivity {
        // With no version server running, the activity still goes on to load its home URL.
        server.shutdown()
        return start().also { activity -> waitFor("the home URL") { shadowOf(activity.binding.webView).lastLoadedUrl != null } }
    }

    @Test
    fun theUserIdIsSetAndClearedAndAnalyticsEventsAreLoggedWithTheirParameters() {
        val activity = started()
        activity.send("""{"topic":"WebView","event":"USER_UPDATED","message":{"userId":"u-7"}}""")
        assertEquals("u-7", Optimove.getInstance().userId)
        assertEquals("u-7", appsFlyerUserId())
        waitFor("Amplitude's user id") { amplitude.getUserId() == "u-7" }

        activity.send("""{"topic":"Analytics","name":"LOGIN","userId":"u-7"}""")
        activity.send("""{"topic":"Analytics","name":"DEPOSIT_MADE"}""")
        // The logged form is dev_ plus the lower-cased name, then the params map or null: LOGIN
        // with userId u-7 gives dev_login {userId=u-7}.
        waitFor("the events") { loggedEvents().containsAll(listOf("dev_login {userId=u-7}", "dev_deposit_made null")) }

        activity.send("""{"topic":"WebView","event":"USER_LOGGEDOUT"}""")
        assertNull(Optimove.getInstance().userId)
        // A cleared AppsFlyer id reads as an empty string, not null.
        assertEquals("", appsFlyerUserId())
        waitFor("Amplitude's reset") { amplitude.getUserId() == null }
    }

    @Test
    fun unknownAnalyticsNamesAndOtherTopicsAreDropped() {
        val activity = started()
        val before = loggedEvents()
        activity.send("""{"topic":"Analytics","name":"JUMPED"}""")
        activity.send("""{"topic":"Other","event":"USER_UPDATED","message":{"userId":"intruder"}}""")
        activity.send("""{"topic":"Other","name":"LOGIN","userId":"intruder"}""")
        // An unknown name, and known events under another topic, leave the log unchanged.
        assertEquals(before, loggedEvents())
        assertTrue(Optimove.getInstance().userId != "intruder")
    }
}
