/*
 * Turns the main activity's view model flows into Android side effects, but only while the
 * activity is at least started. run() uses repeatOnLifecycle(STARTED) to launch one child
 * coroutine per flow, cancels them all when the activity stops, and launches fresh ones on the
 * next start. Most nested classes pair a small runner, which collects one view model flow, with a
 * FlowCollector that does one platform action: permission requests, clipboard writes, browser and
 * share intents, JavaScript sent to the WebView, biometric prompts, install-source settings,
 * dialogs or finishing the activity. Collectors hold only the activity; shared state lives in the
 * view model (such as downloadJob) and in the fragment manager, found through dialog tags.
 */
package app.ui.observers

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import biometric.BiometricCallback
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import auth.Credentials
import pl.prinovia.app.R
import pl.prinovia.app.ui.MainActivity
import java.io.File

/**
 * run() suspends until the activity's lifecycle is destroyed, so it must be called from a
 * coroutine that may stay suspended that long.
 */
class InitObserversCoroutine(
    private val activity: MainActivity
) {

    suspend fun run() {
        // The block runs again each time the activity reaches STARTED and is cancelled when it
        // falls below it, so every collector instance is new after a restart and no UI action
        // fires in the background.
        activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each flow is collected in its own child coroutine while the activity is started.
            launch { NotificationPermissionCoroutine(activity).run() }
            launch { ClipboardCoroutine(activity).run() }
            launch { BrowserLaunchCoroutine(activity).run() }
            launch { WebEventCoroutine(activity).run() }
            launch { BiometricCoroutine(activity).run() }
            launch { UnknownSourcesCoroutine(activity).run() }
            launch {
                activity.viewModel.finishFlow.collect(
                    FinishActivityCollector(activity)
                )
            }
            // These are activity member functions, launched in the same block so they share the
            // same start and stop cancellation as the collectors.
            launch { activity.LoadUrlCoroutine() }
            launch { activity.SplashOverlayCoroutine() }
            launch { activity.FreshStartCoroutine() }
            launch { activity.ErrorDialogCoroutine() }
            launch { activity.UpdateDialogCoroutine() }
            launch { activity.InstallApkCoroutine() }
            launch { activity.ShowMessageCoroutine() }
            // The two dialog collectors find their fragments by tag, so after a restart or
            // recreation they reuse a dialog that is already showing instead of stacking a second
            // one.
            launch { MissingPermissionCoroutine(activity).run() }
            launch { DownloadProgressCoroutine(activity).run() }
            launch { ShareSheetCoroutine(activity).run() }
            launch { ShareFileCoroutine(activity).run() }
        }
    }

    class NotificationPermissionCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.missingNotificationPermissionFlow.collect(
                NotificationPermissionCollector(activity)
            )
        }

        class NotificationPermissionCollector(
            private val activity: MainActivity
        ) : FlowCollector<Unit> {

            override suspend fun emit(value: Unit) {
                // The runtime notification permission only exists from API 33 (TIRAMISU); on older
                // devices, or when it is already granted, the emission does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // When the system reports that a rationale should be shown, the view model's
                    // action runs instead of the system dialog; it is launched in viewModelScope
                    // so a stop that cancels this collector does not cut it short.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        val viewModel = activity.viewModel
                        viewModel.viewModelScope.launch {
                            MissingNotificationPermissionAction(viewModel)()
                        }
                    } else {
                        // Otherwise the system permission dialog is requested, and the answer
                        // arrives through the launcher's callback registered on the activity.
                        activity.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
        }
    }

    class ClipboardCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.clipboardFlow.collect(
                ClipboardCollector(activity)
            )
        }

        class ClipboardCollector(
            private val activity: MainActivity
        ) : FlowCollector<String> {

            /**
             * The safe cast means a missing clipboard service silently skips the copy; the app
             * name is only the clip's label, and value is the copied text.
             */
            override suspend fun emit(value: String) {
                (activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(
                    ClipData.newPlainText(
                        activity.getString(R.string.app_name),
                        value
                    )
                )
            }
        }
    }

    class BrowserLaunchCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.browserLaunchFlow.collect(
                BrowserLaunchCollector(activity)
            )
        }

        class BrowserLaunchCollector(
            private val activity: MainActivity
        ) : FlowCollector<String> {

            /**
             * The URI is passed as given; if no installed app can handle it, startActivity throws
             * ActivityNotFoundException. The flags start the target in a new task, clearing any
             * task it already had.
             */
            override suspend fun emit(value: String) {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(value)).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                )
            }
        }
    }

    class WebEventCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.eventToWebFlow.collect(
                WebEventCollector(activity)
            )
        }

        class WebEventCollector(
            private val activity: MainActivity
        ) : FlowCollector<String> {

            override suspend fun emit(value: String) {
                // value is spliced in as JavaScript source, so it must already be a valid
                // expression: for {"a":1} the page receives the string {"a":1} as a message
                // event's data.
                val js = "window.postMessage(JSON.stringify($value));"
                Log.d("AppLog", "onEventToWeb evaluate: $js")
                // The empty callback discards the script's result.
                activity.binding.webView.evaluateJavascript(js) { }
            }
        }
    }

    class BiometricCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.biometricAuthFlow.collect(
                BiometricCollector(activity)
            )
        }

        class BiometricCollector(
            private val activity: MainActivity
        ) : FlowCollector<Credentials> {

            /**
             * A new prompt is built per emission; the main executor makes the callback run on the
             * UI thread, where the success action receives the emitted credentials.
             */
            override suspend fun emit(value: Credentials) {
                val executor = ContextCompat.getMainExecutor(activity)
                val biometricPrompt = BiometricPrompt(
                    activity,
                    executor,
                    BiometricCallback(
                        BiometricSuccessAction(activity, value),
                        BiometricErrorAction(activity)
                    )
                )
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(activity.getString(R.string.biometric_title))
                    .setSubtitle(activity.getString(R.string.biometric_subtitle))
                    .setNegativeButtonText(activity.getString(R.string.cancel))
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .build()
                biometricPrompt.authenticate(promptInfo)
            }
        }
    }

    class UnknownSourcesCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.unknownSourcesFlow.collect(
                UnknownSourcesCollector(activity)
            )
        }

        class UnknownSourcesCollector(
            private val activity: MainActivity
        ) : FlowCollector<String> {

            override suspend fun emit(value: String) {
                // From API 26 installing packages needs the per-app "install unknown apps"
                // setting; without it, the settings screen for this package opens and its result
                // comes back through settingsLauncher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
                    activity.settingsLauncher.launch(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${activity.packageName}")
                        )
                    )
                } else {
                    val viewModel = activity.viewModel
                    // With the permission present, or below API 26, the download starts at once;
                    // the job is kept in downloadJob so the view model can refer to it later.
                    viewModel.downloadJob = viewModel.viewModelScope.launch {
                        NewVersionPermissionsGrantedAction(value, viewModel)()
                    }
                }
            }
        }
    }

    class FinishActivityCollector(
        private val activity: MainActivity
    ) : FlowCollector<Unit> {

        /**
         * finish() is called for every emission, including a repeat one after the activity is
         * already finishing.
         */
        override suspend fun emit(value: Unit) {
            activity.finish()
        }
    }

    class MissingPermissionCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.missingPermissionDialogState.collect(
                MissingPermissionCollector(activity)
            )
        }

        class MissingPermissionCollector(
            private val activity: MainActivity
        ) : FlowCollector<MessageDialogFragment.ViewState<Unit>> {

            override suspend fun emit(value: MessageDialogFragment.ViewState<Unit>) {
                // The tag lookup ties this collector to one dialog; dismissAllowingStateLoss lets
                // Hidden close it even after the activity's state has been saved.
                val fragment = activity.supportFragmentManager.findFragmentByTag("dialogMissingPermission") as? MessageDialogFragment
                if (value == MessageDialogFragment.ViewState.Hidden) {
                    fragment?.dismissAllowingStateLoss()
                    return
                }
                // A dialog that is already showing is reused as it is, so its texts are set only
                // when it is first created.
                val dialog = fragment ?: MessageDialogFragment.newInstance(
                    true,
                    title = activity.getString(R.string.missing_notification_title),
                    message = activity.getString(R.string.missing_notification_message),
                    positive = activity.getString(R.string.missing_notification_positive),
                    negative = activity.getString(R.string.missing_notification_negative)
                ).also { it.show(activity.supportFragmentManager, "dialogMissingPermission") }
                // Callbacks are reassigned on every non-Hidden emission, including to a reused
                // fragment, so they always point at the current activity.
                dialog.positiveCallback = OpenNotificationSettingsAction(activity)
                dialog.negativeCallback = ViewModelSyncAction(activity)
            }
        }
    }

    class DownloadProgressCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.downloadFlow.collect(
                DownloadProgressCollector(activity)
            )
        }

        class DownloadProgressCollector(
            private val activity: MainActivity
        ) : FlowCollector<MessageDialogFragment.ViewState<String?>> {

            override suspend fun emit(value: MessageDialogFragment.ViewState<String?>) {
                // Any non-Hidden value only makes sure a progress dialog exists; its String?
                // payload is not read here and an open dialog is left unchanged.
                val fragment = activity.supportFragmentManager.findFragmentByTag("dialogDownload") as? MessageDialogFragment
                if (value == MessageDialogFragment.ViewState.Hidden) {
                    fragment?.dismissAllowingStateLoss()
                } else if (fragment == null) {
                    MessageDialogFragment.newInstance(
                        true,
                        title = activity.getString(R.string.update_app_downloading),
                        progress = true
                    ).show(activity.supportFragmentManager, "dialogDownload")
                }
            }
        }
    }

    class ShareSheetCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.shareTextFlow.collect(
                ShareSheetCollector(activity)
            )
        }

        class ShareSheetCollector(
            private val activity: MainActivity
        ) : FlowCollector<String> {

            override suspend fun emit(value: String) {
                // A chooser with a null title is used, so the user picks the target app each time.
                val intent = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, value)
                activity.startActivity(Intent.createChooser(intent, null))
            }
        }
    }

    class ShareFileCoroutine(
        private val activity: MainActivity
    ) {

        suspend fun run() {
            activity.viewModel.shareImageFlow.collect(
                ShareFileCollector(activity)
            )
        }

        class ShareFileCollector(
            private val activity: MainActivity
        ) : FlowCollector<File> {

            override suspend fun emit(value: File) {
                // The same FileProvider authority as the installer's
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", value)
                // The read grant lets the chosen app open the content URI without storage
                // permission.
                val intent = Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(Intent.createChooser(intent, null))
            }
        }
    }
}
