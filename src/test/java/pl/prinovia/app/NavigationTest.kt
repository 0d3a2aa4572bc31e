/*
 * Checks how MainActivity routes URLs and WebView callbacks: deep links and push messages, links
 * that leave the site, back presses, orientation by screen width, load-error logging, the file
 * picker and downloads. The WebView clients are called directly with hand-built requests, and
 * their effects are read from Robolectric shadows of the WebView, the activity and
 * DownloadManager. Tests that start the activity shut the version server down first, since no
 * version reply is needed here.
 */
package pl.prinovia.app

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.optimove.android.optimobile.PushMessage
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import pl.prinovia.app.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class NavigationTest : AppTest() {

    /**
     * A main-frame GET with a gesture and no redirect, so only the URL differs between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Parameters for picking one image; createIntent gives the GET_CONTENT intent that the
     * activity is expected to launch.
     */
    private val chooser = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun aDeepLinkLoadsOnceTheFirstPageHasFinished() {
        server.shutdown()
        val activity = start(view("https://sportsbook.example/match/7"))
        val webView = activity.binding.webView
        // The home page loads first; the deep link waits until onPageFinished is reported for that
        // page.
        waitFor("the home URL") { shadowOf(webView).lastLoadedUrl == "https://home.example/" }
        webView.webViewClient.onPageFinished(webView, "https://home.example/")
        waitFor("the deep link") { shadowOf(webView).lastLoadedUrl == "https://sportsbook.example/match/7" }
        // Once the first page has finished, a new VIEW intent loads at once, with no further
        // onPageFinished.
        controller.newIntent(view("https://sportsbook.example/match/8"))
        assertEquals("https://sportsbook.example/match/8", shadowOf(webView).lastLoadedUrl)
        // a page outside the site would get the bridge: it does not load
        controller.newIntent(view("https://other.example/match/9"))
        assertEquals("https://sportsbook.example/match/8", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aPushMessageUrlWinsOverTheIntentDataAndOneWithoutASiteUrlFallsBack() {
        val push = view("https://sportsbook.example/data")
            .putExtra("com.optimove.push.message", PushMessage(JSONObject().put("url", "https://sportsbook.example/push")))
        // A push payload's url, under the com.optimove.push.message extra, takes precedence over
        // the intent's data.
        assertEquals(Uri.parse("https://sportsbook.example/push"), MainActivity.getIntentUri(push))
        val noUrl = view("https://sportsbook.example/data")
            .putExtra("com.optimove.push.message", PushMessage(JSONObject().put("title", "hi")))
        // A push without a url keeps the intent's data as the result.
        assertEquals(Uri.parse("https://sportsbook.example/data"), MainActivity.getIntentUri(noUrl))
        val otherSite = view("https://sportsbook.example/data")
            .putExtra("com.optimove.push.message", PushMessage(JSONObject().put("url", "https://other.example/push")))
        // So does a push whose url lies outside the site.
        assertEquals(Uri.parse("https://sportsbook.example/data"), MainActivity.getIntentUri(otherSite))
        // An intent with neither data nor a push gives null.
        assertNull(MainActivity.getIntentUri(Intent(Intent.ACTION_MAIN)))
    }

    @Test
    fun linksOutsideTheSiteOpenInAnotherAppAndTheSiteStays() {
        server.shutdown()
        val activity = start()
        val webView = activity.binding.webView
        // true means the WebView does not load the link; the activity starts an ACTION_VIEW intent
        // for it instead.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, request("https://news.example/a")))
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://news.example/a", outside.dataString)
        // A site URL returns false, so the WebView loads it itself; the sequence then drains every
        // started intent to show that none was a VIEW.
        assertFalse(webView.webViewClient.shouldOverrideUrlLoading(webView, request("https://sportsbook.example/live")))
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun backGoesBackInTheWebViewThenLeaves() {
        server.shutdown()
        val activity = start()
        val webView = shadowOf(activity.binding.webView)
        // canGoBack decides: true makes back call goBack and keeps the activity, false lets the
        // activity finish.
        webView.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)
        webView.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun phonesArePortrait() {
        server.shutdown()
        // Without a width qualifier the device counts as a phone, and portrait is requested.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start().requestedOrientation)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletsTurnFreely() {
        server.shutdown()
        // sw600dp, a smallest width of 600dp, gets SCREEN_ORIENTATION_USER, so the user's rotation
        // is followed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, start().requestedOrientation)
    }

    @Test
    fun loadErrorsAreLogged() {
        server.shutdown()
        val activity = start()
        val webView = activity.binding.webView
        val response = WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null)
        webView.webViewClient.onReceivedHttpError(webView, request("https://sportsbook.example/x"), response)
        // A null response still logs the event, with empty status_code and reason, as the second
        // expected string shows.
        webView.webViewClient.onReceivedHttpError(webView, request("https://sportsbook.example/x"), null)
        // The SSL error is logged with null params; the handler is a bare shadow instance and the
        // error itself is null.
        webView.webViewClient.onReceivedSslError(webView, Shadow.newInstanceOf(SslErrorHandler::class.java), null)
        // The first response's 404 and Not Found become {status_code=404, reason=Not Found}.
        assertTrue(loggedEvents().containsAll(listOf(
            "dev_web_view_http_error {status_code=404, reason=Not Found}",
            "dev_web_view_http_error {status_code=, reason=}",
            "dev_web_view_ssl_error null"
        )))
    }

    /** The device's WebView provider answers parseResult; Robolectric has none, so this plays it. */
    @Implements(WebChromeClient.FileChooserParams::class)
    class DeviceFileChooserParams {
        /**
         * Gives the picked Uri only for RESULT_OK with data; a cancel, or an intent without data,
         * gives null.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
                data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
        }
    }

    @Test
    @Config(shadows = [DeviceFileChooserParams::class])
    fun theFileInputGetsThePickedFilesOrNullOnCancel() {
        server.shutdown()
        val activity = start()
        val webView = activity.binding.webView
        // picked starts as an empty array, so a later null proves that the cancel reached the
        // callback.
        var picked: Array<Uri>? = arrayOf()
        val callback = ValueCallback<Array<Uri>> { picked = it }
        // true tells the WebView that the activity has taken the callback and will answer it.
        assertTrue(webView.webChromeClient!!.onShowFileChooser(webView, callback, chooser))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = Uri.parse("content://media/picked/1")
        // Returning the pick's result feeds the chosen file through parseResult to the callback.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked)

        assertTrue(webView.webChromeClient!!.onShowFileChooser(webView, callback, chooser))
        // The same callback serves a second pick; a cancel with no data hands it null.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked)
    }

    @Test
    fun aChooserWithoutParamsIsRefused() {
        server.shutdown()
        val activity = start()
        val webView = activity.binding.webView
        // null params are refused before any callback is stored.
        assertFalse(webView.webChromeClient!!.onShowFileChooser(webView, {}, null))
        assertNull(activity.fileChooserCallback)
    }

    @Test
    fun aPageDownloadGoesToTheDownloadsFolder() {
        server.shutdown()
        val activity = start()
        // The listener is invoked as for a page download, with an empty content disposition and a
        // PDF mime type.
        shadowOf(activity.binding.webView).downloadListener
            .onDownloadStart("https://sportsbook.example/files/ticket.pdf", "ua", "", "application/pdf", 10)
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(1, shadowOf(manager).requestCount)
        val request = shadowOf(shadowOf(manager).getRequest(0))
        assertEquals(Uri.parse("https://sportsbook.example/files/ticket.pdf"), request.uri)
        // The saved name ticket.pdf comes out as the URL's last segment, placed in the public
        // Downloads folder.
        assertEquals(
            Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).resolve("ticket.pdf")),
            request.destination
        )
    }
}
