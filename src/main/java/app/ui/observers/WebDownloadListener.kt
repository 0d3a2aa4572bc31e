/*
 * Hands WebView downloads to the system DownloadManager, saving each into the public Downloads
 * directory with a notification that stays after completion. Any failure is recorded to
 * Crashlytics and logged instead of thrown.
 */
package app.ui.observers

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.DownloadListener
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import pl.prinovia.app.ui.MainActivity

internal class WebDownloadListener(private val activity: MainActivity) : DownloadListener {

    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        runCatching {
            val parsedUri = Uri.parse(url)
            // The name is the URL's last path segment; a URL without a path, such as a bare host,
            // falls back to the fixed name.
            val filename = parsedUri.lastPathSegment ?: "ACME_file"
            val request = DownloadManager.Request(parsedUri)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)

            // Parse, request or enqueue errors all land in the single failure handler below.
            val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
        }.onFailure { error ->
            Firebase.crashlytics.recordException(error)
            Log.e("ACMELog", "WebView, setDownloadListener", error)
        }
    }
}
