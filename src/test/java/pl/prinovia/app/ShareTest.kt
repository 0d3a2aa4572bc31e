/*
 * Checks the share and clipboard bridge events. Text and image shares open a chooser that wraps an
 * ACTION_SEND intent; an image is decoded from base64, with or without a data URL prefix, written
 * to the cache under its title plus .png and shared as a FileProvider Uri with read permission. A
 * failed write is logged and opens nothing, which the test shows by waiting for the view model's
 * share coroutine to finish.
 */
package pl.prinovia.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pl.prinovia.app.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class ShareTest : AppTest() {
    /**
     * A base64 image payload; the tests only check that the written file is non-empty.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="

    private fun started(): MainActivity {
        server.shutdown()
        return start().also { activity -> waitFor("the home URL") { shadowOf(activity.binding.webView).lastLoadedUrl != null } }
    }

    /** The intent inside the next share sheet, skipping the start's permission request. */
    private fun MainActivity.shared(): Intent {
        var chooser: Intent? = null
        waitFor("the share sheet") {
            // Other started intents are consumed and dropped; once a chooser is seen it is kept,
            // even when later polls return null.
            chooser = shadowOf(this).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } ?: chooser
            chooser != null
        }
        // The chooser carries the send intent as its EXTRA_INTENT.
        return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test
    fun shareTextOpensTheShareSheet() {
        val activity = started()
        activity.send("""{"topic":"WebView","event":"SHARE_TEXT","message":"Slip 42"}""")
        val send = activity.shared()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Slip 42", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun shareImageSavesAPngInTheCacheAndSharesItWithOrWithoutADataPrefix() {
        val activity = started()
        activity.send("""{"topic":"WebView","event":"SHARE_IMAGE","message":{"base64Blob":"data:image/png;base64,$png","title":"slip"}}""")
        val send = activity.shared()
        // The title names the file: title slip gives slip.png in the cache directory.
        val file = activity.cacheDir.resolve("slip.png")
        assertTrue(file.length() > 0)
        assertEquals("image/png", send.type)
        // The shared stream is that file's Uri under the app's FileProvider authority.
        assertEquals(FileProvider.getUriForFile(activity, "pl.prinovia.app.provider", file), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // Without the data: prefix, the bare base64 is decoded the same way.
        activity.send("""{"topic":"WebView","event":"SHARE_IMAGE","message":{"base64Blob":"$png","title":"plain"}}""")
        activity.shared()
        assertTrue(activity.cacheDir.resolve("plain.png").length() > 0)
    }

    @Test
    fun anImageThatCannotBeSavedOpensNoShareSheetAndLeavesNoFile() {
        val activity = started()
        val scope = activity.viewModel.viewModelScope.coroutineContext.job
        // The view model's existing child jobs are recorded so that the share's new coroutine can
        // be picked out.
        val earlier = scope.children.toSet()
        // The cache holds no folder "missing", so writing the file throws, as an undecodable image does on a device
        activity.send("""{"topic":"WebView","event":"SHARE_IMAGE","message":{"base64Blob":"$png","title":"missing/slip"}}""")
        val share = scope.children.filter { it !in earlier }.toList()
        // This log line marks the caught failure.
        waitFor("the handled failure") { ShadowLog.getLogsForTag("AppLog").any { it.msg == "imageToCache error" } }
        waitFor("the share to end") { share.all { it.isCompleted } }
        // With the job done and the looper idled, any late chooser would already have started.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == Intent.ACTION_CHOOSER })
        // No .png, whole or partial, is left anywhere under the cache.
        assertTrue(activity.cacheDir.walk().none { it.name.endsWith(".png") })
    }

    @Test
    fun copyToClipboardSetsThePrimaryClip() {
        val activity = started()
        activity.send("""{"topic":"WebView","event":"COPY_TO_CLIPBOARD","message":"PROMO-5"}""")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        waitFor("the clip") { clipboard.primaryClip != null }
        assertEquals("PrinoVia", clipboard.primaryClip!!.description.label)
        assertEquals("PROMO-5", clipboard.primaryClip!!.getItemAt(0).text)
        // Copying sends no JavaScript answer back to the page.
        assertNull(shadowOf(activity.binding.webView).lastEvaluatedJavascript)
    }
}
