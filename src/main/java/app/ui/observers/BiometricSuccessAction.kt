/*
 * After a successful biometric scan, sends the given email and password to the web page through
 * the view model.
 */
package app.ui.observers

import auth.Credentials
import pl.prinovia.app.domain.model.EventToWeb
import pl.prinovia.app.ui.MainActivity

internal class BiometricSuccessAction(private val activity: MainActivity, private val credentials: Credentials): () -> Unit {
    /**
     * Looked up from the activity at call time.
     */
    private val viewModel get() = activity.viewModel
    override fun invoke() = viewModel.submitEventToWeb(
        EventToWeb.BiometricScanSucceed(EventToWeb.BiometricScanSucceed.Message(
            credentials.email, credentials.password
        ))
    )
}
