/*
 * Handles WebView download requests by handing each URL to the system DownloadManager. The file is
 * saved in the public Downloads folder, with a notification shown during the download and after it
 * completes. Any failure, for example from a null URL or the manager itself, is caught, reported
 * to Crashlytics and logged instead of propagating.
 */
package app.ui

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.DownloadListener

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import pl.prinovia.app.ui.MainActivity

class DownloadHandler(private val activity: MainActivity) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val context = activity

        runCatching{
            val source = Uri.parse(url)
            // The name is the URL's last path segment, so .../docs/report.pdf gives report.pdf; a
            // URL with no path segment falls back to the fixed name.
            val fileName = source.lastPathSegment ?: "ACME_file"

            val request = DownloadManager.Request(source)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

            val downloadService = context.getSystemService(Context.DOWNLOAD_SERVICE)
            val downloadManager = downloadService as DownloadManager

            downloadManager.enqueue(request)
        }.onFailure{error ->
            Firebase.crashlytics.recordException(error)
            Log.e(LOG_TAG, "WebView, setDownloadListener", error)
        }
    }

    companion object {
        private const val LOG_TAG = "ACMELog"
    }
}
