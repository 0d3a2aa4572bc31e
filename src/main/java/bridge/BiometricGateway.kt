/*
 * Holds an androidx BiometricManager as its only property; nothing else is declared.
 */
package bridge

import androidx.biometric.BiometricManager

class BiometricGateway(
    val biometricManager: BiometricManager
)
