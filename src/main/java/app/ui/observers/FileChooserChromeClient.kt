/*
 * Lets a WebView page open the system file picker: each request stores its callback on the
 * activity and launches the activity's picker with the intent built from the chooser params.
 */
package app.ui.observers

import android.net.Uri
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import pl.prinovia.app.ui.MainActivity

internal class FileChooserChromeClient(private val activity: MainActivity) : WebChromeClient() {

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // An earlier pending callback is answered with null and cleared first, so the page that
        // asked before is not left waiting.
        activity.fileChooserCallback?.apply {
            onReceiveValue(null)
            activity.fileChooserCallback = null
        }
        activity.fileChooserCallback = filePathCallback
        // Null params fail requireNotNull here; that or a launch error clears the stored callback
        // and returns false, while success returns true.
        return runCatching {
            activity.filePickerLauncher.launch(requireNotNull(fileChooserParams).createIntent())
        }.fold(
            onSuccess = { true },
            onFailure = { error ->
                activity.fileChooserCallback = null
                Firebase.crashlytics.recordException(error)
                Log.e("ACMELog", "WebChromeClient, onShowFileChooser, error while starting select file intent", error)
                false
            }
        )
    }
}
