/*
 * Creates the secured SharedPreferences. It checks that the AES-256-GCM master key spec is usable
 * and makes sure a key under that spec's alias exists in the Android keystore. It then opens an
 * EncryptedSharedPreferences file protected by that key, which needs the Application from the
 * container.
 */
package app.di2

import android.app.Application
import android.security.keystore.KeyProperties
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.security.KeyStore
import java.util.Arrays
import javax.crypto.KeyGenerator
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EncryptedPreferencesProvider : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val keySpec = MasterKeys.AES256_GCM_SPEC
        // Each require throws IllegalArgumentException with the shown message. Any spec other than
        // 256-bit AES with GCM, encrypt plus decrypt purposes and no padding is rejected before
        // the keystore is touched.
        require(keySpec.keySize == 256) { "invalid key size, want 256 bits got " + keySpec.keySize + " bits" }
        require(Arrays.equals(keySpec.blockModes, arrayOf("GCM"))) { "invalid block mode, want GCM got " + Arrays.toString(keySpec.blockModes) }
        require(keySpec.purposes == KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT) { "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + keySpec.purposes }
        require(Arrays.equals(keySpec.encryptionPaddings, arrayOf("NoPadding"))) { "invalid padding mode, want NoPadding got " + Arrays.toString(keySpec.encryptionPaddings) }
        // When user authentication is required, the validity window must be at least one second.
        // Anything shorter is treated as per-operation authentication and rejected.
        require(!keySpec.isUserAuthenticationRequired || keySpec.userAuthenticationValidityDurationSeconds >= 1) { "per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)" }

        val keystoreAlias = keySpec.keystoreAlias
        KeyStore.getInstance("AndroidKeyStore").apply {
            // load(null) must run before containsAlias. The AndroidKeyStore needs no input stream
            // or password.
            load(null)
            // A key is generated only when the alias is missing, so a key made on an earlier run
            // is reused.
            if (!containsAlias(keystoreAlias)) {
                KeyGenerator.getInstance("AES", "AndroidKeyStore").apply {
                    init(keySpec)
                    generateKey()
                }
            }
        }

        val keyAlias = keySpec.keystoreAlias
        val context = try {
            scope.get<Application>()
        } catch (e: Exception) {
            throw MissingAndroidContextException("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        // Names use deterministic AES-SIV, so the same preference name always encrypts to the same
        // stored key; values use AES-GCM. Both keysets are wrapped by the keystore key above.
        return EncryptedSharedPreferences.create(
            "prinovia_secured_preferences",
            keyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
