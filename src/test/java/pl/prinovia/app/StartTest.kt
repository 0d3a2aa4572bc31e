/*
 * Drives the app's start through Robolectric against the shared mock server. Each test queues
 * version and download replies, starts the activity and waits for the screen, dialog or intent
 * that the reply should lead to. The tests cover a missing server, a current version, optional and
 * required updates, the install-permission and browser paths, and both buttons of the error
 * dialog. The last two tests take AppRepository and CredentialRequester from Koin and call them
 * directly, to check how replies map to results. The server answers in queue order, so each reply
 * must be queued before the request that reads it.
 */
package pl.prinovia.app

import android.Manifest
import android.content.Intent
import android.provider.Settings
import androidx.core.content.FileProvider
import app.repository.AppRepository
import auth.AuthResult
import auth.VersionCheck
import bridge.CredentialRequester
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    /**
     * Starts a second server and shuts it at once, so the URL names a port that nothing listens on
     * and any request to it fails to connect.
     */
    private fun closedServerUrl() = MockWebServer().run { start(); shutdown(); url("/update.apk").toString() }

    /**
     * Counts logged events whose name begins with "fresh_start_5", which the tests expect once per
     * install.
     */
    private fun freshStartLogs() = loggedEvents().count { it.startsWith("fresh_start_5") }

    @Test
    fun withNoVersionServerTheHomeUrlLoads() {
        // With the server shut the version request fails, and the app still goes on to the home
        // URL.
        server.shutdown()
        val activity = start()
        val webView = shadowOf(activity.binding.webView)
        waitFor("the home URL") { webView.lastLoadedUrl != null }
        assertEquals("https://home.example/", webView.lastLoadedUrl)
    }

    @Test
    fun currentVersionAsksForNotificationsOnceThenLoadsHomeAndHidesTheSplash() {
        replyVersion("current")
        val activity = start()
        val webView = activity.binding.webView
        waitFor("the home URL") { shadowOf(webView).lastLoadedUrl == "https://home.example/" }
        // single() also fails the test if more than one permission was asked for.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertTrue(activity.binding.splashOverlay.isShown)
        // The test calls onPageFinished itself, because the shadow WebView only records the URL;
        // the splash stays shown until this call.
        webView.webViewClient.onPageFinished(webView, "https://home.example/")
        waitFor("the splash to hide") { !activity.binding.splashOverlay.isShown }
        assertEquals(1, freshStartLogs())

        // a second start of the same install: no permission request, no fresh start
        controller.pause().stop().destroy()
        // Each start asks for the version again, so a fresh reply must be queued before the second
        // start.
        replyVersion("current")
        val second = start()
        waitFor("the home URL") { shadowOf(second.binding.webView).lastLoadedUrl != null }
        assertNull(shadowOf(second).lastRequestedPermission)
        assertEquals(1, freshStartLogs())
    }

    @Test
    fun optionalUpdateLaterHidesTheDialogAndGoesOn() {
        replyVersion("optional")
        val activity = start()
        val binding = activity.shownDialog("dialogUpdate")
        assertEquals("Update available", binding.titleText.text)
        assertTrue(binding.negativeButton.isShown)
        binding.negativeButton.performClick()
        waitFor("the home URL") { shadowOf(activity.binding.webView).lastLoadedUrl == "https://home.example/" }
        waitFor("the update dialog to hide") { activity.dialog("dialogUpdate") == null }
    }

    @Test
    fun requiredUpdateDownloadsTheApkAndHandsItToTheInstaller() {
        // The update link points at this same server, so the next queued response is the APK body.
        // Its 500 ms header delay keeps the download running long enough for the progress dialog
        // to be seen.
        replyVersion("force-update", server.url("/app/update.apk").toString())
        server.enqueue(MockResponse().setBody("apk bytes").setHeadersDelay(500, TimeUnit.MILLISECONDS))
        // Allowing package installs sends the update down the download path, not the settings path
        // of the next test.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val activity = start()
        val binding = activity.shownDialog("dialogUpdate")
        assertEquals("Update required", binding.titleText.text)
        // A required update hides the negative button, so the update cannot be skipped.
        assertFalse(binding.negativeButton.isShown)
        binding.positiveButton.performClick()
        waitFor("the download in progress") { activity.dialog("dialogDownload")?.binding?.progressBar?.isShown == true }
        // After the download the app starts the installer and finishes.
        waitFor("the activity to finish") { activity.isFinishing }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = activity.cacheDir.resolve("update.apk")
        // The installer gets a FileProvider content URI for the cached file under the
        // pl.prinovia.app.provider authority, not a file path.
        assertEquals(FileProvider.getUriForFile(activity, "pl.prinovia.app.provider", apk), install.data)
        assertEquals("apk bytes", apk.readText())
    }

    @Test
    fun withoutTheInstallPermissionTheUpdateOpensItsSettingsInstead() {
        replyVersion("force-update", server.url("/update.apk").toString())
        val activity = start()
        activity.shownDialog("dialogUpdate").positiveButton.performClick()
        // Install permission was not granted here, so the app opens the unknown-sources settings
        // for a result.
        waitFor("the settings") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:pl.prinovia.app", settings.dataString)
        // Only the version request reached the server, so no download began before permission.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun failedDownloadShowsTheErrorDialogWhoseTryAgainChecksAgain() {
        replyVersion("force-update", server.url("/update.apk").toString())
        // The download answers 500, which leads to the error dialog.
        server.enqueue(MockResponse().setResponseCode(500))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val activity = start()
        activity.shownDialog("dialogUpdate").positiveButton.performClick()
        val error = activity.shownDialog("dialogError")
        assertEquals("Something went wrong", error.titleText.text)
        // The reply for the version check that Try again starts must be queued before the click.
        replyVersion("current")
        error.positiveButton.performClick()
        waitFor("the home URL") { shadowOf(activity.binding.webView).lastLoadedUrl == "https://home.example/" }
        // Three requests: the first version check, the failed download and the second version
        // check.
        assertEquals(3, server.requestCount)
        waitFor("the error dialog to hide") { activity.dialog("dialogError") == null }
    }

    @Test
    fun errorDialogExitFinishes() {
        // The download then fails at connect time rather than with an HTTP status.
        replyVersion("force-update", closedServerUrl())
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val activity = start()
        activity.shownDialog("dialogUpdate").positiveButton.performClick()
        activity.shownDialog("dialogError").negativeButton.performClick()
        // Checked with no wait, so Exit must finish the activity at once.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUpdateLinkThatIsNoApkOpensInTheBrowser() {
        // Unlike the update.apk links above, this link goes to a VIEW intent and is not
        // downloaded.
        replyVersion("optional", "https://store.example/prinovia")
        val activity = start()
        activity.shownDialog("dialogUpdate").positiveButton.performClick()
        waitFor("the browser") { shadowOf(activity).peekNextStartedActivity() != null }
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://store.example/prinovia", browser.dataString)
    }

    @Test
    fun versionRepliesMapToUpdateStateOrError() {
        val repository = GlobalContext.get().get<AppRepository>()
        // Queues one body and blocks on checkVersions for that reply.
        fun check(body: String) = server.enqueue(MockResponse().setBody(body)).let { runBlocking { repository.checkVersions() } }
        assertEquals(
            VersionCheck.UpdateState("new", VersionCheck.UpdateState.UpdateStatus.Optional, "https://u/"),
            check("""{"status":"optional","url":"https://u/","message":"new","isError":false}""")
        )
        // isError true gives Error even with a valid status, and the message becomes the error's
        // text.
        assertEquals(VersionCheck.Error("down"), check("""{"status":"current","url":"https://u/","message":"down","isError":true}"""))
        // A missing status, like the unknown "beta" below, gives Error(null).
        assertEquals(VersionCheck.Error(null), check("""{"url":"https://u/","message":"","isError":false}"""))
        assertEquals(VersionCheck.Error(null), check("""{"status":"beta","url":"https://u/","message":"","isError":false}"""))
        // takeRequest gives the earliest request, so this checks that the version path carries the
        // default locale's language code.
        assertEquals("/versions?language=" + java.util.Locale.getDefault().language, server.takeRequest().path)
    }

    @Test
    fun aDownloadThatFailsIsRefusedOrIsCutGivesIdle() {
        val requester = GlobalContext.get().get<CredentialRequester>()
        server.enqueue(MockResponse().setResponseCode(404))
        // A 404 and a refused connection both give Idle rather than throwing.
        assertEquals(AuthResult.Idle, runBlocking { requester.loadRemoteData(server.url("/a.apk").toString()) })
        assertEquals(AuthResult.Idle, runBlocking { requester.loadRemoteData(closedServerUrl()) })
        // the connection drops halfway through the body
        server.enqueue(MockResponse().setBody("apk bytes").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        // withTimeout makes a hang on the cut body fail the test after 5 seconds instead of
        // blocking it.
        assertEquals(AuthResult.Idle, runBlocking { withTimeout(5_000) { requester.loadRemoteData(server.url("/a.apk").toString()) } })
        // A complete body gives Success with a file holding exactly the bytes sent.
        server.enqueue(MockResponse().setBody(Buffer().writeUtf8("new")))
        val result = runBlocking { requester.loadRemoteData(server.url("/a.apk").toString()) }
        assertEquals("new", (result as AuthResult.Success).file.readText())
    }
}
