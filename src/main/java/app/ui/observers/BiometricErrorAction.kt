/*
 * Handles a biometric prompt error code by logging it to analytics and, on lockout, telling the
 * web page that the scan failed.
 */
package app.ui.observers

import androidx.biometric.BiometricPrompt
import app.analytics.AnalyticsTracker
import pl.prinovia.app.domain.model.EventToWeb
import pl.prinovia.app.ui.MainActivity

class BiometricErrorAction(private val activity: MainActivity) : (Int) -> Unit {
    private val viewModel get() = activity.viewModel

    override fun invoke(it: Int) {
        AnalyticsTracker.logEvent(activity, "dev_biometric_error", mapOf(
            "reason" to "$it"
        ))
        // Only temporary and permanent lockout reach the page; cancellations and other error codes
        // are only logged.
        if (it == BiometricPrompt.ERROR_LOCKOUT || it == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
            viewModel.submitEventToWeb(EventToWeb.BiometricScanFailed)
        }
    }
}
