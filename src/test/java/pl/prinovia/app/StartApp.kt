/*
 * Starts the app the way Android's launcher would, through the manifest's launch intent, against
 * the shared test server, whose version reply is chosen by a system property. It then waits for
 * the first screen and prints the activity, the loaded URL, the splash state and the titles of any
 * message dialogs.
 */
package pl.prinovia.app

import app.ui.observers.MessageDialogFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.prinovia.app.ui.MainActivity

/**
 * The start: launches the app's launcher activity from the manifest, as Android does, with the
 * version server on this machine answering -Dversion.status (nothing answers when it is unset),
 * and prints what the screen shows. Run it as the README says; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {

    @Test
    fun start() {
        val status = System.getProperty("version.status")
        // With no property the server is shut down so the version request fails; otherwise
        // replyVersion serves the given status.
        if (status == null) server.shutdown() else replyVersion(status)
        val context = RuntimeEnvironment.getApplication()
        val launch = requireNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        // The class comes from the launch intent instead of naming MainActivity, so the manifest's
        // launcher entry is what gets tested; asSubclass throws if that class is not a
        // MainActivity.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val webView = shadowOf(activity.binding.webView)
        // Either a loaded page or any fragment, such as an update or error dialog, counts as the
        // first screen.
        waitFor("the first screen") {
            webView.lastLoadedUrl != null || activity.supportFragmentManager.fragments.isNotEmpty()
        }
        println("activity:       ${activity.componentName.className}")
        println("WebView loaded: ${webView.lastLoadedUrl}")
        println("splash overlay: ${if (activity.binding.splashOverlay.isShown) "shown" else "hidden"}")
        activity.supportFragmentManager.fragments.filterIsInstance<MessageDialogFragment>().forEach {
            println("dialog:         ${it.binding?.titleText?.text}")
        }
    }
}
