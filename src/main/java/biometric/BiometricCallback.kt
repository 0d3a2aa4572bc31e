/*
 * Adapts BiometricPrompt's callback to two lambdas: a success runs onSuccess whatever the result
 * holds, an error passes on only its code, and onAuthenticationFailed stays with the base class.
 */
package biometric

import androidx.biometric.BiometricPrompt

/** The prompt's callback: a success runs [onSuccess], an error hands its code to [onError]. */
class BiometricCallback(
    private val onSuccess: () -> Unit,
    private val onError: (Int) -> Unit,
) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onError(errorCode)
}
