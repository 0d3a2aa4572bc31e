/*
 * Base for the Robolectric tests: each test gets its own MockWebServer as the version server, a
 * Retrofit bound to it through Koin, and helpers that start MainActivity, feed it bridge messages
 * and poll for results. setUpApp runs after the Application has started Koin and before start
 * builds the activity; tearDownApp stops Koin so the next test's Application can start it again.
 */
package pl.prinovia.app

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import app.ui.observers.MessageDialogFragment
import databinding.MessageDialogBinding
import pl.prinovia.app.ui.MainActivity
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.AndroidKeyStoreStub

/** Starts the app as Android does, with the version server on this machine. */
abstract class AppTest {
    /**
     * Tests that need no version reply shut it down before calling start.
     */
    val server = MockWebServer()
    lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUpApp() {
        // Put in place before any app code runs in the test.
        AndroidKeyStoreStub.install()
        // Robolectric keeps these package-manager answers from test to test
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false)
            setCanRequestPackageInstalls(false)
        }
        server.start()
        // Loaded after the Application's startKoin, this definition adds a Retrofit aimed at the
        // local server's root URL.
        loadKoinModules(module {
            single { Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create()).build() }
        })
    }

    @After
    fun tearDownApp() {
        // FileProvider keeps its roots for the process; each test has other files
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        stopKoin()
        server.shutdown()
    }

    fun replyVersion(status: String, url: String = "https://sportsbook.example/update.apk") {
        // The body mirrors VersionResponse's fields, with an empty message and isError false, so
        // only status and url vary.
        server.enqueue(MockResponse().setBody("""{"status":"$status","url":"$url","message":"","isError":false}"""))
    }

    fun start(intent: Intent? = null): MainActivity {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller.get()
    }

    /** What the page sends through the "Android" interface. */
    fun MainActivity.send(json: String) {
        // A new JsBridge gets the json as the page would send it; idling the main looper then runs
        // whatever it posted.
        JsBridge().onEvent(json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun MainActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as MessageDialogFragment?

    /** The views of the dialog under [tag], once it shows. */
    fun MainActivity.shownDialog(tag: String): MessageDialogBinding {
        waitFor("the dialog $tag") { dialog(tag)?.binding != null }
        return dialog(tag)!!.binding!!
    }

    /** The events that AnalyticsTracker logged, as "name params". */
    fun loggedEvents() = ShadowLog.getLogsForTag("AppLog").map { it.msg }.filter { it.startsWith("logEvent: ") }.map { it.removePrefix("logEvent: ") }

    fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 10 ms for up to 10 seconds and idles the main looper between checks so
        // posted work can run; on timeout, fail throws with a message naming what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
