/*
 * Hosts the site in a WebView and bridges it to native features. onCreate builds the view binding
 * by hand, configures the WebView and registers JsBridge under the name "Android". The page calls
 * onEvent with JSON, which is parsed into Event objects and sent to the analytics trackers, to
 * preference storage or to coroutines on the view model's scope; replies go back through
 * submitEventToWeb. The starting URI comes from getIntentUri and is passed to the view model when
 * it is created, while intents that arrive later load straight into the WebView.
 * fileChooserCallback holds a pending file request until filePickerLauncher answers it.
 */
package pl.prinovia.app.ui

import analytics.AnalyticsProvider
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import auth.Event
import com.optimove.android.Optimove
import com.optimove.android.optimobile.PushMessage
import databinding.ActivityMainBinding
import kotlinx.coroutines.launch
import app.ui.observers.FileChooserChromeClient
import app.ui.observers.BiometricScanContinuation
import app.ui.observers.CopyToClipboardAction
import app.ui.observers.MainViewModel
import app.ui.observers.NotificationPermissionGrantedAction
import app.ui.observers.ShareImageCoroutine
import app.ui.observers.ShareTextCoroutine
import app.ui.observers.WebDownloadListener
import app.ui.observers.MainWebViewClient
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import pl.prinovia.app.R
import pl.prinovia.app.domain.model.EventToWeb
import bridge.MessageParser

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, and every later callback reads it, so it must not be touched before
     * onCreate has run.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Koin creates the view model lazily on first access, with the URI read from the intent
     * current at that moment, so a link or push that started the activity becomes its parameter.
     */
    val viewModel: MainViewModel by viewModel { parametersOf(getIntentUri(intent)) }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; the callback ignores the result, so it runs whether permission was granted
     * or denied.
     */
    val notificationPermissionLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.RequestPermission()) {
            viewModel.onNotificationPermission()
        }

    /**
     * Null while no file request is pending.
     */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Each request is answered exactly once: a cancel or empty result sends null, which tells the
     * WebView that nothing was chosen, and the field is then cleared so that the next chooser
     * starts clean.
     */
    val filePickerLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) { result ->
            val callback = fileChooserCallback
            if (callback != null) {
                val uri = if (result.resultCode == RESULT_OK && result.data != null) {
                    // Turns the returned intent into the Uri array the WebView expects.
                    WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
                } else {
                    null
                }
                callback.onReceiveValue(uri)
                fileChooserCallback = null
            }
        }

    /**
     * The result is ignored; whatever the user changed is picked up elsewhere, for example by the
     * permission check in onResume.
     */
    val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

    override fun onBackPressed() {
        // Back steps through the WebView history first and only leaves the activity from the first
        // page.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("WrongViewCast", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tablets follow the user's rotation, while phones are locked to portrait.
        requestedOrientation = if (resources.getBoolean(R.bool.isTablet)) {
            ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The layout is inflated with no parent and each required child is looked up by ID, so a
        // missing view fails at once with its resource name rather than later with a bare null.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        val rcTextView = ViewBindings.findChildViewById<TextView>(view, R.id.rcTextView) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(R.id.rcTextView)}"
        )
        val splashOverlay = ViewBindings.findChildViewById<LinearLayout>(view, R.id.splashOverlay) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(R.id.splashOverlay)}"
        )
        val webView = ViewBindings.findChildViewById<WebView>(view, R.id.webView) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(R.id.webView)}"
        )
        // The cast requires the layout's root to be a ConstraintLayout.
        binding = ActivityMainBinding(
            view as ConstraintLayout,
            rcTextView,
            splashOverlay,
            webView,
        )
        setContentView(view)

        // Hidden from the start; nothing in this class shows it again.
        binding.rcTextView.visibility = View.GONE

        val client = MainWebViewClient(this)

        binding.webView.webViewClient = client
        binding.webView.webChromeClient = FileChooserChromeClient(this)

        // JavaScript must be enabled for the bridge and the page scripts to run. The suffix is
        // appended to the default user agent, so every request carries it.
        binding.webView.settings.apply {
            allowFileAccess = true
            allowContentAccess = true
            javaScriptEnabled = true
            blockNetworkLoads = false
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            userAgentString = userAgentString + " APP_PRINOVIA_V2.17"
        }

        // The page reaches onEvent as window.Android.onEvent, and the call runs on a WebView
        // background thread rather than the main thread.
        binding.webView.addJavascriptInterface(JsBridge(), "Android")

        binding.webView.setDownloadListener(WebDownloadListener(this@MainActivity))

        // observe runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { viewModel.observe(this@MainActivity) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val uri = getIntentUri(intent)
        // Only URIs that pass getIntentUri are loaded; any other new intent is ignored.
        if (uri != null) binding.webView.loadUrl(uri.toString())
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Restores the back and forward history saved by onSaveInstanceState.
        binding.webView.restoreState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a permission granted in system settings is noticed; below
        // API 33 the runtime notification permission does not exist and nothing runs.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
        ) {
            viewModel.viewModelScope.launch { NotificationPermissionGrantedAction(viewModel)() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.webView.saveState(outState)
    }

    /**
     * JsBridge receives messages from the page. Each one is parsed once and answered either by
     * direct storage edits or by coroutines launched on the view model's scope.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun onEvent(event: String) {
            // The payload is not logged because it can carry credentials.
            Log.d("AppLog", "onEventFromWeb")
            // Bad JSON, a missing topic or a parser exception all give null and the call returns
            // silently; for example {"topic":"Other"} maps to null and is dropped.
            val webEvent = runCatching {
                val json = JSONObject(event)
                when (json.getString("topic")) {
                    "WebView" -> MessageParser.parseEvent(json)
                    "Analytics" -> MessageParser.parseAction(json)
                    else -> null
                }
            }.getOrNull() ?: return

            when (webEvent) {
                is Event.UserUpdated -> {
                    // The same ID goes to the push SDK and to both trackers, so all of them report
                    // the same user.
                    val userId = webEvent.userId
                    Optimove.getInstance().setUserId(userId)
                    val tracker = AnalyticsProvider.tracker
                    tracker.amplitude.setUserId(userId)
                    tracker.appsFlyerLib.setCustomerUserId(userId)
                }
                is Event.BiometricEnabledChanged -> {
                    // Writes the flag that IsBiometricEnabled reads and that LoginFailed resets.
                    viewModel.setBiometricEnabledUseCase.storage.preferences.edit {
                        putBoolean("biometric_enabled", webEvent.enabled)
                    }
                }
                is Event.NewBiometricSession -> {
                    // These keys are the ones LoginFailed removes and getCredentials is expected
                    // to read back for GetBiometricEmail and TriggerBiometricScan.
                    val credentials = webEvent.credentials
                    viewModel.saveCredentialsUseCase.storage.securedPreferences.edit {
                        putString("email", credentials.email)
                        putString("pass", credentials.password)
                    }
                }
                // Clears the user identity in every tracker; stored credentials and the biometric
                // flag stay as they are.
                Event.UserLoggedOut -> {
                    Optimove.getInstance().signOutUser()
                    val tracker = AnalyticsProvider.tracker
                    tracker.amplitude.setUserId("")
                    tracker.amplitude.reset()
                    tracker.appsFlyerLib.setCustomerUserId("")
                }
                Event.IsBiometricSettingAvailable -> {
                    // 15 selects strong biometric authenticators; 0 means they can be used
                    val available = viewModel.checkBiometricAvailabilityUseCase.biometricManager.canAuthenticate(15) == 0
                    // The availability result is sent back to the page as a reply event.
                    viewModel.submitEventToWeb(
                        EventToWeb.IsBiometricSettingAvailable(EventToWeb.IsBiometricSettingAvailable.Message(available))
                    )
                }
                Event.IsBiometricEnabled -> {
                    val enabled = viewModel.isBiometricEnabledUseCase.storage.preferences.getBoolean("biometric_enabled", false)
                    viewModel.submitEventToWeb(
                        EventToWeb.IsBiometricEnabled(EventToWeb.IsBiometricEnabled.Message(enabled))
                    )
                }
                Event.GetBiometricEmail -> {
                    val credentials = viewModel.getCredentialsUseCase.getCredentials()
                    // With no stored credentials no reply is sent, so the page gets no answer.
                    if (credentials != null) {
                        viewModel.submitEventToWeb(
                            EventToWeb.GetBiometricEmail(EventToWeb.GetBiometricEmail.Message(credentials.email))
                        )
                    }
                }
                Event.TriggerBiometricScan -> {
                    // The scan starts only when strong biometrics are usable and credentials are
                    // stored; in every other case nothing is sent back.
                    if (viewModel.checkBiometricAvailabilityUseCase.biometricManager.canAuthenticate(15) == 0) {
                        val credentials = viewModel.getCredentialsUseCase.getCredentials()
                        if (credentials != null) {
                            viewModel.viewModelScope.launch { viewModel.BiometricScanContinuation(credentials) }
                        }
                    }
                }
                Event.LoginFailed -> {
                    // A failed login removes the stored credentials and switches the flag off, so
                    // the next IsBiometricEnabled answers false.
                    viewModel.clearCredentialsUseCase.storage.securedPreferences.edit {
                        remove("email")
                        remove("pass")
                    }
                    viewModel.setBiometricEnabledUseCase.storage.preferences.edit {
                        putBoolean("biometric_enabled", false)
                    }
                }
                is Event.ShareText -> {
                    val text = webEvent.text
                    // viewModelScope runs on the main thread, so the sharing work starts there and
                    // not on the bridge's background thread.
                    viewModel.viewModelScope.launch { ShareTextCoroutine(viewModel, text)() }
                }
                is Event.ShareContent -> {
                    viewModel.viewModelScope.launch { ShareImageCoroutine(viewModel, webEvent)() }
                }
                is Event.CopyToClipboard -> {
                    val text = webEvent.text
                    viewModel.viewModelScope.launch { CopyToClipboardAction(viewModel, text)() }
                }
                is Event.MessageData -> {
                    // Analytics messages are handed to the view model unchanged.
                    viewModel.viewModelScope.launch { viewModel.onAnalytics(webEvent) }
                }
                else -> Unit
            }
        }
    }

    companion object {
        fun getIntentUri(intent: Intent?): Uri? {
            // A push message URL comes first, but only when it parses and passes isMainDomain; a
            // URL that fails to parse or lies outside the site falls through to the check below.
            val notificationUri = intent
                ?.extras
                ?.getParcelable<PushMessage>("com.optimove.push.message")
                ?.takeIf { it.data.has("url") }
                ?.let { message ->
                    runCatching {
                        Uri.parse(message.data.getString("url"))
                    }.getOrNull()
                }
                ?.takeIf { isMainDomain(it) }
            if (notificationUri != null) return notificationUri

            // Otherwise only an ACTION_VIEW intent whose data passes isMainDomain is used, and
            // every other intent gives null.
            return intent
                ?.takeIf { it.action == Intent.ACTION_VIEW }
                ?.data
                ?.takeIf { isMainDomain(it) }
        }

        /** Only the site's own pages load in the WebView, where the page gets the "Android" bridge. */
        private fun isMainDomain(uri: Uri) = uri.toString().startsWith("https://sportsbook.example/")
    }
}
