/*
 * Binds a MainActivity's view-model flows to UI actions, but only while the activity is at least
 * STARTED. The outer invoke suspends inside repeatOnLifecycle. Each time the activity reaches
 * STARTED, ObserveFlowsCoroutine launches eight sibling coroutines, and each one collects a single
 * flow into its own FlowCollector. Those collectors load URLs, toggle the splash overlay, show or
 * dismiss confirm dialogs looked up by fragment tag, post messages into the web view and start
 * biometric prompts. The dialog collectors reuse a fragment already attached under their tag, so a
 * restarted collection rebinds click handlers instead of stacking duplicate dialogs.
 */
package app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.biometric.BiometricCallback
import app.data.BiometricRequest
import app.data.UpdateCheck
import app.data.UpdateTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import pl.prinovia.app.R
import pl.prinovia.app.ui.MainActivity

class InitObserversCoroutine(private val activity: MainActivity) {
    /**
     * Suspends the caller until the activity's lifecycle is destroyed, so it should be called from
     * a coroutine tied to the activity.
     */
    suspend operator fun invoke() {
        // Skips subscribing altogether once the activity is already destroyed.
        if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        // The block starts each time the state reaches STARTED and is cancelled when the state
        // falls below it, so every collector stops while the activity is in the background and is
        // rebuilt on return.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ObserveFlowsCoroutine(activity).invoke(this)
        }
    }

    class ObserveFlowsCoroutine(private val activity: MainActivity) {

        /**
         * All collectors are children of the scope passed in, so they are cancelled together, and
         * an uncaught exception in one also cancels its siblings.
         */
        operator fun invoke(scope: CoroutineScope) {
            scope.launch { PermissionRequestCoroutine(activity).invoke() }
            scope.launch { WebUrlCoroutine(activity).invoke() }
            scope.launch { SplashOverlayCoroutine(activity).invoke() }
            scope.launch { ErrorDialogCoroutine(activity).invoke() }
            scope.launch { UpdateDialogCoroutine(activity).invoke() }
            scope.launch { MissingPermissionCoroutine(activity).invoke() }
            scope.launch { JsEventCoroutine(activity).invoke() }
            scope.launch { BiometricCoroutine(activity).invoke() }
        }

        class PermissionRequestCoroutine(private val activity: MainActivity) {
            suspend operator fun invoke() {
                activity.viewModel.requestNotificationPermission.collect(PermissionRequestCollector(activity))
            }

            class PermissionRequestCollector(private val activity: MainActivity) : FlowCollector<Unit> {
                override suspend fun emit(value: Unit) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. On older
                    // devices, or when the permission is already granted, an emission does
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            // When the system says a rationale is due, the view model is told
                            // instead of the system dialog being opened. Otherwise the activity's
                            // registered launcher asks directly.
                            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                                 activity.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                activity.viewModel.onPermissionRationaleNeeded()
                            }
                        }
                    }
                }
            }
        }

        class WebUrlCoroutine(private val activity: MainActivity) {
            suspend operator fun invoke() {
                activity.viewModel.urlToLoad.collect(WebUrlCollector(activity))
            }

            class WebUrlCollector(private val activity: MainActivity) : FlowCollector<String> {
                override suspend fun emit(value: String) {
                    // Each emitted string is passed unchanged to loadUrl and replaces the current
                    // page.
                    activity.binding.webView.loadUrl(value)
                }
            }
        }

        class SplashOverlayCoroutine(private val activity: MainActivity) {
            suspend operator fun invoke() {
                activity.viewModel.splashVisible.collect(SplashOverlayCollector(activity))
            }

            class SplashOverlayCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
                override suspend fun emit(value: Boolean) {
                    // The core-ktx isVisible setter maps true to VISIBLE and false to GONE, so a
                    // hidden overlay takes no layout space.
                    activity.binding.splashOverlay.isVisible = value
                }
            }
        }

        class ErrorDialogCoroutine(private val activity: MainActivity) {
            suspend operator fun invoke() {
                activity.viewModel.errorDialogState.collect(ErrorDialogCollector(activity))
            }

            class ErrorDialogCollector(private val activity: MainActivity) : FlowCollector<ConfirmDialogFragment.ConfirmState> {
                override suspend fun emit(value: ConfirmDialogFragment.ConfirmState) {
                    // Hidden dismisses whatever fragment holds the tag. The safe call makes this a
                    // no-op when none is shown, and dismissAllowingStateLoss avoids the exception
                    // a plain dismiss throws after state has been saved.
                    if (value == ConfirmDialogFragment.ConfirmState.Hidden) {
                        (activity.supportFragmentManager.findFragmentByTag("dialogError") as? ConfirmDialogFragment)?.dismissAllowingStateLoss()
                        return
                    }
                    // States other than Visible and Hidden are ignored.
                    if (value !is ConfirmDialogFragment.ConfirmState.Visible) return

                    // The existing fragment is reused when present, so at most one error dialog
                    // exists. The payload must be a String or null: null falls back to
                    // unknown_error, and any other type makes the cast throw ClassCastException.
                    val dialog = (activity.supportFragmentManager.findFragmentByTag("dialogError") as? ConfirmDialogFragment)
                        ?: ConfirmDialogFragment.ConfirmDialogFactory.newInstance(
                            canSkip = false,
                            title = value.value as String? ?: activity.getString(R.string.unknown_error),
                            message = null,
                            positiveButton = activity.getString(R.string.try_again),
                            negativeButton = activity.getString(R.string.exit)
                        ).also { it.show(activity.supportFragmentManager, "dialogError") }
                    // Handlers are assigned on every Visible emission, on a reused fragment too,
                    // so they always capture the current activity instance.
                    dialog.onPositiveClick = { ErrorDialogActions.onPositive(activity) }
                    dialog.onNegativeClick = { ErrorDialogActions.onNegative(activity) }
                }
            }
        }

        class UpdateDialogCoroutine(private val activity: MainActivity) {
            suspend operator fun invoke() {
                activity.viewModel.updateDialogState.collect(UpdateDialogCollector(activity))
            }

            class UpdateDialogCollector(private val activity: MainActivity) : FlowCollector<ConfirmDialogFragment.ConfirmState> {
                override suspend fun emit(value: ConfirmDialogFragment.ConfirmState) {
                    if (value == ConfirmDialogFragment.ConfirmState.Hidden) {
                        (activity.supportFragmentManager.findFragmentByTag("dialogUpdate") as? ConfirmDialogFragment)?.dismissAllowingStateLoss()
                        return
                    }
                    if (value !is ConfirmDialogFragment.ConfirmState.Visible) return
                    // Only an UpdateState payload can produce a dialog. Any other payload is
                    // dropped.
                    val updateState = value.value as? UpdateCheck.UpdateState ?: return

                    // Both vals are assigned later. Kotlin's definite-assignment check therefore
                    // forces every branch of the when below that does not return to set them.
                    val title: String
                    val message: String
                    // The branch picks the texts and an optional negative action. REQUIRED yields
                    // a null pair, which means no negative button. OPTIONAL yields the
                    // update_app_negative label paired with onUpdateLater.
                    val negativeAction: Pair<String, (ConfirmDialogFragment) -> Unit>? = when (updateState.type) {
                        UpdateTypes.REQUIRED -> {
                            title = activity.getString(R.string.update_app_required_title)
                            message = activity.getString(R.string.update_app_required_message)
                            null
                        }
                        UpdateTypes.OPTIONAL -> {
                            title = activity.getString(R.string.update_app_optional_title)
                            message = activity.getString(R.string.update_app_optional_message)
                            val negativeButton = activity.getString(R.string.update_app_negative)
                            negativeButton to { activity.viewModel.onUpdateLater() }
                        }
                        // no update available: nothing to show
                        else -> return
                    }

                    // Unlike the error dialog, this one is created with canSkip true. A reused
                    // fragment keeps the texts it was first built with.
                    val dialog = (activity.supportFragmentManager.findFragmentByTag("dialogUpdate") as? ConfirmDialogFragment)
                        ?: ConfirmDialogFragment.ConfirmDialogFactory.newInstance(
                            canSkip = true,
                            title = title,
                            message = message,
                            positiveButton = activity.getString(R.string.update_app_positive),
                            negativeButton = negativeAction?.first
                        ).also { it.show(activity.supportFragmentManager, "dialogUpdate") }
                    // The click handler captures the updateState of this emission, so the newest
                    // update info is what gets acted on.
                    dialog.onPositiveClick = { UpdateActions.onUpdate(activity, updateState) }

                    // Only OPTIONAL assigns onNegativeClick. For REQUIRED the property is left as
                    // the fragment already had it.
                    negativeAction?.second?.let { dialog.onNegativeClick = it }
                }
            }
        }

        class MissingPermissionCoroutine(private val activity: MainActivity) {
            suspend operator fun invoke() {
                activity.viewModel.missingPermissionDialogState.collect(MissingPermissionCollector(activity))
            }

            class MissingPermissionCollector(private val activity: MainActivity) : FlowCollector<ConfirmDialogFragment.ConfirmState> {
                override suspend fun emit(value: ConfirmDialogFragment.ConfirmState) {
                    if (value == ConfirmDialogFragment.ConfirmState.Hidden) {
                        (activity.supportFragmentManager.findFragmentByTag("dialogMissingPermission") as? ConfirmDialogFragment)?.dismissAllowingStateLoss()
                        return
                    }
                    if (value !is ConfirmDialogFragment.ConfirmState.Visible) return

                    // Same find-or-create pattern, keyed on dialogMissingPermission, with fixed
                    // notification texts and both buttons present.
                    val dialog = (activity.supportFragmentManager.findFragmentByTag("dialogMissingPermission") as? ConfirmDialogFragment)
                        ?: ConfirmDialogFragment.ConfirmDialogFactory.newInstance(
                            canSkip = true,
                            title = activity.getString(R.string.missing_notification_title),
                            message = activity.getString(R.string.missing_notification_message),
                            positiveButton = activity.getString(R.string.missing_notification_positive),
                            negativeButton = activity.getString(R.string.missing_notification_negative)
                        ).also { it.show(activity.supportFragmentManager, "dialogMissingPermission") }
                    dialog.onPositiveClick = { MissingPermissionActions.onPositive(activity) }
                    dialog.onNegativeClick = { MissingPermissionActions.onNegative(activity) }
                }
            }
        }

        class JsEventCoroutine(private val activity: MainActivity) {
            suspend operator fun invoke() {
                activity.viewModel.eventToWeb.collect(JsEventCollector(activity))
            }

            class JsEventCollector(private val activity: MainActivity) : FlowCollector<String> {
                override suspend fun emit(value: String) {
                    // The value is spliced into the script as source text, so it must be a valid
                    // JavaScript expression. For example, {"type":"x"} becomes
                    // window.postMessage(JSON.stringify({"type":"x"})); and the page receives the
                    // string form.
                    val jsCode = "window.postMessage(JSON.stringify($value));"
                    // Logs the full script at debug level under the AppLog tag.
                    Log.d("AppLog", "onEventToWeb evaluate: $jsCode")

                    // repeatOnLifecycle runs its block on the main dispatcher, so this WebView
                    // call happens on the main thread.
                    activity.binding.webView.evaluateJavascript(jsCode, JsResultCallback())
                }
            }
        }

        class BiometricCoroutine(private val activity: MainActivity) {
            suspend operator fun invoke() {
                activity.viewModel.biometricRequest.collect(BiometricCollector(activity))
            }

            class BiometricCollector(private val activity: MainActivity) : FlowCollector<BiometricRequest> {
                override suspend fun emit(value: BiometricRequest) {
                    // Each request gets fresh success and error actions, so the result is tied to
                    // the request that started this prompt.
                    val onSuccess = BiometricRequestAction(activity, value)
                    val onError = BiometricErrorAction(activity)

                    // The main executor delivers the BiometricPrompt callbacks on the UI thread.
                    val executor = ContextCompat.getMainExecutor(activity)

                    val callback = BiometricCallback(onError, onSuccess)

                    val prompt = BiometricPrompt(activity, executor, callback)
                    val promptInfo = BiometricPrompt.PromptInfo.Builder()
                        .setTitle(activity.getString(R.string.biometric_title))
                        .setSubtitle(activity.getString(R.string.biometric_subtitle))
                        .setNegativeButtonText(activity.getString(R.string.cancel))
                        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                        .build()
                    // authenticate returns at once and the outcome arrives through the callback.
                    // Emit does not wait for it, so the next request can open another prompt.
                    prompt.authenticate(promptInfo)
                }
            }
        }
    }
}
