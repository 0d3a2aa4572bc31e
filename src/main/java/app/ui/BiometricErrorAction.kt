/*
 * Converts a biometric prompt error code into side effects: every code is logged to Firebase
 * Analytics as a string, and only the two lockout codes also push a scan-failed event to the web
 * page through the view model.
 */
package app.ui

import androidx.biometric.BiometricPrompt
import androidx.core.os.bundleOf
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import pl.prinovia.app.domain.model.EventToWeb
import pl.prinovia.app.ui.MainActivity

class BiometricErrorAction(
    private val activity: MainActivity,
) : (Int) -> Unit {
    override fun invoke(reason: Int) {
        Firebase.analytics.logEvent("dev_biometric_error", bundleOf("reason" to reason.toString()))
        activity.viewModel.apply {
            // Any other code, such as a user cancel, is only logged and the web page is not told.
            when(reason) {
                BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> submitEventToWeb(EventToWeb.BiometricScanFailed)
            }
        }
    }

}
