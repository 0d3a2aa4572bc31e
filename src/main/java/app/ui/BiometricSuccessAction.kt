/*
 * Runs after a successful biometric scan and sends the stored credentials to the web page as a
 * scan-succeeded event through the view model.
 */
package app.ui

import app.domain.model.BiometricCredentials
import pl.prinovia.app.domain.model.EventToWeb
import pl.prinovia.app.ui.MainActivity

class BiometricSuccessAction(
    private val activity: MainActivity,
    private val credentials: BiometricCredentials,
) : () -> Unit {
    override fun invoke() {
        // The credential's username becomes lastLogin and its password becomes token in the event
        // message.
        activity.viewModel
            .submitEventToWeb(
                EventToWeb.BiometricScanSucceed(
                    EventToWeb.BiometricScanSucceed.Message(
                        lastLogin = credentials.username,
                        token = credentials.password,
                    ),
                ),
            )
    }

}
