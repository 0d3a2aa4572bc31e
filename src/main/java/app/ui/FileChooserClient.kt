/*
 * Serves a WebView file input by launching the activity's file picker. It keeps the page's
 * callback on the activity so the picker result can be delivered to it, and it never holds more
 * than one pending callback.
 */
package app.ui

import android.net.Uri
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import pl.prinovia.app.ui.MainActivity

class FileChooserClient(private val activity: MainActivity) : WebChromeClient(){
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        val activity = activity

        // A still-pending earlier callback is answered with null first, which ends that request
        // before the new one replaces it.
        activity.filePathCallback?.let{ path ->
            path.onReceiveValue(null)

            activity.filePathCallback = null
        }

        activity.filePathCallback = filePathCallback

        // Returns true once the picker launches. A null params object or a launch error lands in
        // onFailure, which drops the stored callback and returns false, telling WebView the
        // callback will not be called.
        return runCatching{
            activity.filePickerLauncher.launch(
                requireNotNull(fileChooserParams).createIntent()
            )
        }.onFailure{ error ->
            activity.filePathCallback = null

            Firebase.crashlytics.recordException(error)
            Log.e(LOG_TAG, "WebChromeClient, onShowFileChooser, error while starting select file intent", error)
        }.fold(onSuccess = { true }, onFailure = {false})
    }

    companion object {
        private const val LOG_TAG = "ACMELog"
    }
}
