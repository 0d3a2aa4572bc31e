/*
 * Connects the main WebView to the view model and Firebase. A finished page either loads the
 * pending deep link or ends the loading state. Load, HTTP and SSL errors are logged to Analytics.
 * Requests outside the fixed start address are handed to other apps instead of loading in the
 * WebView.
 */
package app.ui

import android.content.Intent
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch
import pl.prinovia.app.ui.MainActivity

private const val TAG = "AppLog"

class MainWebViewClient(private val activity: MainActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Log.d(TAG, "onPageFinished: $url")
        activity.viewModel.apply {
            // With a pending link, loading stays true. The link page's own finish then takes the
            // else branch and clears it.
            if (pendingUri != null) {
                pendingUri?.toString().let {
                    pendingUri = null
                    urlChannel.trySend(it!!)
                }
            } else {
                // pageFinished only sets a StateFlow, so the extra coroutine adds nothing beyond
                // ordering.
                viewModelScope.launch { pageFinished() }
            }
        }
        Firebase.analytics.logEvent("dev_web_view_page_finished", bundleOf("url" to url))
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        Firebase.analytics.logEvent("dev_web_view_error", null)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        Log.d(TAG, "onReceivedHttpError: ${errorResponse?.statusCode} ${errorResponse?.reasonPhrase}")
        Firebase.analytics.logEvent(
            "dev_web_view_http_error",
            bundleOf("status_code" to errorResponse?.statusCode, "reason" to errorResponse?.reasonPhrase),
        )
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The base WebViewClient cancels the load on an SSL error, so the page does not continue.
        super.onReceivedSslError(view, handler, error)
        Log.d(TAG, "onReceivedSslError")
        Firebase.analytics.logEvent("dev_web_view_ssl_error", null)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning false lets the WebView load the page itself. A null request is treated the
        // same way.
        return if (request == null || request.url.toString().startsWith("https://app.example/")) {
            false
        } else {
            Log.d(TAG, "shouldOverrideUrlLoading: ${request.url}")
            // A failure here, for example when no app handles the address, is logged and sent to
            // Crashlytics.
            runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, request.url)) }
                .onFailure {
                    Log.e(TAG, "shouldOverrideUrlLoading error", it)
                    Firebase.crashlytics.recordException(it)
                }
            // True is returned even when starting the activity failed, so the WebView never loads
            // the address.
            true
        }
    }

}
