/*
 * Handles page loads and failures for the main WebView: a finished page either delivers a pending
 * deep link or runs PageFinishedAction, errors go to analytics, and links outside the main site
 * open in another app.
 */
package app.ui.observers

import android.content.Intent
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch
import pl.prinovia.app.ui.MainActivity

/**
 * [WebViewClient] wired to a [MainActivity].
 */
internal class MainWebViewClient constructor(private val activity: MainActivity): WebViewClient() {

    private val viewModel get() = activity.viewModel

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Log.d("AppLog", "onPageFinished: $url")
        // The deep link is cleared before being sent to urlChannel, so it is delivered once and
        // later page finishes fall through to PageFinishedAction.
        viewModel.deepLinkUri?.let {
            viewModel.deepLinkUri = null
            viewModel.urlChannel.trySend(it.toString())
        }?: viewModel.viewModelScope.launch {
            PageFinishedAction(viewModel)()
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        AnalyticsTracker.logEvent(activity, "dev_web_view_error", null)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, response)
        Log.d("AppLog", "onReceivedHttpError: ${response?.statusCode} ${response?.reasonPhrase}")
        // Absent response fields become empty strings, so both analytics keys are always present.
        val statusCode = response?.statusCode?.toString() ?: ""
        val reason = response?.reasonPhrase ?: ""
        AnalyticsTracker.logEvent(activity,"dev_web_view_http_error", mapOf(
            "status_code" to statusCode,
            "reason" to reason
        ))
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        Log.d("AppLog", "onReceivedSslError")
        AnalyticsTracker.logEvent(activity,"dev_web_view_ssl_error", null)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // With no request there is nothing to inspect, so loading is left to the WebView.
        if (request == null) return false
        val urlString = request.url.toString()
        val mainDomain = "https://sportsbook.example/"
        // Prefix test: an https URL under the main domain loads in place; any other scheme or
        // host, such as a mailto: link, goes to an ACTION_VIEW intent.
        return if (!urlString.startsWith(mainDomain)) {
            Log.d("AppLog", "shouldOverrideUrlLoading: $urlString")
            // If no app can open the URL, the exception is logged and recorded rather than
            // crashing the client.
            runCatching {
                val intent = Intent(Intent.ACTION_VIEW, request.url)
                activity.startActivity(intent)
            }.onFailure {
                Log.e("AppLog", "shouldOverrideUrlLoading error", it)
                Firebase.crashlytics.recordException(it)
            }

            true // don't let webview handle it
        } else {
            false // let webview handle it
        }
    }

}
