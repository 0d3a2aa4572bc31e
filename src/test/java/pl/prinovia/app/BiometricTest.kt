/*
 * Drives the biometric bridge events: the page saves credentials with NEW_BIOMETRIC_SESSION, asks
 * for the stored email, triggers a scan, and reads or sets the enabled flag. Device capability is
 * set on Robolectric's ShadowBiometricManager, the prompt's callback is taken from androidx's
 * BiometricViewModel by reflection, and the activity's answers are read as the last JavaScript the
 * WebView evaluated.
 */
package pl.prinovia.app

import android.os.Looper
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import auth.Credentials
import bridge.CredentialStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import pl.prinovia.app.ui.MainActivity
import android.hardware.biometrics.BiometricManager as DeviceBiometricManager

@RunWith(RobolectricTestRunner::class)
class BiometricTest : AppTest() {
    /**
     * A getter, so each read resolves the CredentialStore from the Koin context that is running at
     * that moment.
     */
    private val credentials get() = GlobalContext.get().get<CredentialStore>()

    /**
     * Builds a WebView-topic message and adds message only when one is given: event("DANCE") gives
     * {"topic":"WebView","event":"DANCE"}.
     */
    private fun event(name: String, message: String? = null) =
        """{"topic":"WebView","event":"$name"${message?.let { ""","message":$it""" } ?: ""}}"""

    /**
     * Only the latest evaluateJavascript call is kept, so checks wait for the answer they expect
     * rather than counting answers.
     */
    private fun MainActivity.answers() = shadowOf(binding.webView).lastEvaluatedJavascript

    private fun started(strongBiometrics: Boolean = true): MainActivity {
        val device = RuntimeEnvironment.getApplication().getSystemService(DeviceBiometricManager::class.java)
        // Both values are set before start, so the activity's first capability check already sees
        // them.
        Shadow.extract<ShadowBiometricManager>(device).setCanAuthenticate(strongBiometrics)
        Shadow.extract<ShadowBiometricManager>(device).setAuthenticatorType(BIOMETRIC_STRONG)
        server.shutdown()
        return start().also { activity -> waitFor("the home URL") { shadowOf(activity.binding.webView).lastLoadedUrl != null } }
    }

    /** The sensor is the device's: the test answers through the callback the prompt was given. */
    private fun MainActivity.prompt(): BiometricPrompt.AuthenticationCallback {
        // The androidx prompt adds a fragment under this tag when it shows, so its presence means
        // the scan request reached the prompt.
        waitFor("the prompt") { supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment") != null }
        val model = ViewModelProvider(this)[BiometricViewModel::class.java]
        // The callback sits behind a getter that is not public, so reflection opens it; calling
        // the callback plays the sensor's answer.
        return BiometricViewModel::class.java.getDeclaredMethod("getClientCallback").run {
            isAccessible = true
            invoke(model) as BiometricPrompt.AuthenticationCallback
        }
    }

    /**
     * AuthenticationResult has no public constructor; BiometricCallback ignores the result, so one
     * with no crypto object will do.
     */
    private fun success() = BiometricPrompt.AuthenticationResult::class.java
        .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.java)
        .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)

    @Test
    fun aSavedSessionAnswersItsEmailAndAScanSendsItToThePage() {
        val activity = started()
        activity.send(event("NEW_BIOMETRIC_SESSION", """{"email":"ann@example.com","password":"s3cret"}"""))
        assertEquals(Credentials("ann@example.com", "s3cret"), credentials.getCredentials())

        activity.send(event("GET_BIOMETRIC_EMAIL"))
        waitFor("the email") { activity.answers() != null }
        // Answers wrap a JSON string in window.postMessage, with the payload under message, topic
        // WebViewResponse and the event name of the request.
        assertEquals(
            """window.postMessage(JSON.stringify({"message":{"email":"ann@example.com"},"topic":"WebViewResponse","event":"GET_BIOMETRIC_EMAIL"}));""",
            activity.answers()
        )

        activity.send(event("TRIGGER_BIOMETRIC_SCAN"))
        activity.prompt().onAuthenticationSucceeded(success())
        // The scan's answer carries the saved email and password together.
        waitFor("the scan's answer") { activity.answers()!!.contains("BIOMETRIC_SCAN_SUCCEED") }
        assertTrue(activity.answers()!!.contains(""""message":{"email":"ann@example.com","password":"s3cret"}"""))
    }

    @Test
    fun withoutCredentialsNoEmailIsAnsweredAndNoPromptShows() {
        val activity = started()
        activity.send(event("GET_BIOMETRIC_EMAIL"))
        activity.send(event("TRIGGER_BIOMETRIC_SCAN"))
        // Without saved credentials, neither event evaluates any JavaScript or adds the prompt
        // fragment.
        assertNull(activity.answers())
        assertNull(activity.supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment"))
    }

    @Test
    fun onlyALockoutTellsThePageTheScanFailed() {
        val activity = started()
        activity.send(event("NEW_BIOMETRIC_SESSION", """{"email":"ann@example.com","password":"s3cret"}"""))
        activity.send(event("TRIGGER_BIOMETRIC_SCAN"))
        val prompt = activity.prompt()
        prompt.onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "cancelled")
        // Idling lets any answer to the cancel arrive before the test asserts that there is none.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.answers())
        prompt.onAuthenticationError(BiometricPrompt.ERROR_LOCKOUT, "locked")
        waitFor("the failure") { activity.answers() != null }
        assertTrue(activity.answers()!!.contains(""""event":"BIOMETRIC_SCAN_FAILED""""))
        // Both errors are logged as dev_biometric_error with their code as reason, whether or not
        // the page was told.
        assertTrue(loggedEvents().containsAll(listOf("dev_biometric_error {reason=10}", "dev_biometric_error {reason=7}")))
    }

    @Test
    fun theFlagIsStoredAndAnsweredAndALoginFailureClearsItWithTheCredentials() {
        // With strong biometrics off, availability is answered false, yet the enabled flag is
        // still stored and answered.
        val activity = started(strongBiometrics = false)
        activity.send(event("IS_BIOMETRIC_SETTING_AVAILABLE"))
        waitFor("availability") { activity.answers() != null }
        assertTrue(activity.answers()!!.contains("""{"message":{"isAvailable":false}"""))
        activity.send(event("IS_BIOMETRIC_ENABLED_CHANGED", """{"isEnabled":true}"""))
        activity.send(event("NEW_BIOMETRIC_SESSION", """{"email":"ann@example.com","password":"s3cret"}"""))
        activity.send(event("IS_BIOMETRIC_ENABLED"))
        // The last script may still be the availability answer, so this waits for one that
        // mentions isEnabled.
        waitFor("the flag") { activity.answers()!!.contains("isEnabled") }
        assertTrue(activity.answers()!!.contains("""{"message":{"isEnabled":true}"""))

        activity.send(event("LOGIN_FAILED"))
        // LOGIN_FAILED drops the saved credentials and also resets the flag, so the next query
        // answers false.
        assertNull(credentials.getCredentials())
        activity.send(event("IS_BIOMETRIC_ENABLED"))
        waitFor("the cleared flag") { activity.answers()!!.contains("""{"isEnabled":false}""") }
    }

    @Test
    fun unknownEventsAndMalformedJsonAreIgnored() {
        val activity = started()
        // An unknown event, a message without an event, text that is not JSON and a session
        // missing its password are all dropped without saving or answering.
        activity.send(event("DANCE"))
        activity.send("""{"topic":"WebView"}""")
        activity.send("not json")
        activity.send(event("NEW_BIOMETRIC_SESSION", """{"email":"ann@example.com"}"""))
        assertNull(credentials.getCredentials())
        assertNull(activity.answers())
    }
}
