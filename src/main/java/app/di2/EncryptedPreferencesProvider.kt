package app.di2

import android.app.Application
import android.content.Context
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.util.Arrays
import javax.crypto.KeyGenerator

object EncryptedPreferencesProvider : Function2<r6.d, o6.a_2, Any> {
    override fun invoke(scope: r6.d, params: o6.a_2): Any {
        val keySpec = g1.b_2.a
        // Each check fails with IllegalArgumentException before any key is created, so a spec that
        // is not 256-bit AES/GCM/NoPadding for encrypt plus decrypt is rejected up front.
        require(keySpec.keySize == 256) { "invalid key size, want 256 bits got " + keySpec.keySize + " bits" }
        require(Arrays.equals(keySpec.blockModes, arrayOf("GCM"))) { "invalid block mode, want GCM got " + Arrays.toString(keySpec.blockModes) }
        require(keySpec.purposes == KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT) { "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + keySpec.purposes }
        require(Arrays.equals(keySpec.encryptionPaddings, arrayOf("NoPadding"))) { "invalid padding mode, want NoPadding got " + Arrays.toString(keySpec.encryptionPaddings) }
        // User authentication is accepted only with a validity window of at least one second;
        // per-operation authentication is rejected.
        require(!keySpec.isUserAuthenticationRequired || keySpec.userAuthenticationValidityDurationSeconds >= 1) { "per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)" }

        val keystoreAlias = keySpec.keystoreAlias
        KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
            // A key is generated only when the alias is absent, so later launches reuse the same
            // key and earlier stored values stay readable.
            if (!containsAlias(keystoreAlias)) {
                KeyGenerator.getInstance("AES", "AndroidKeyStore").apply {
                    init(keySpec)
                    generateKey()
                }
            }
        }

        val keyAlias = keySpec.keystoreAlias
        val context = try {
            // A failed Application lookup is rethrown with setup guidance.
            scope.a(null, Application::class, null) as Application
        } catch (e: Exception) {
            throw b6.a_2("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        // Names use deterministic AES-SIV, so the same preference name always encrypts to the same
        // stored key; values use AES-GCM.
        val keyTemplate = g1.a_2.b_2.AES256_SIV
        val valueTemplate = g1.a_2.c_2.AES256_GCM

        // Reading the field forces the class to initialize
        a4.b_2.a
        x3.p_2.f(a4.a_2(), true)
        x3.p_2.g(a4.c_2())
        y3.a_2.a()

        val keyGenerator = b4.a_2.a_3()
        keyGenerator.e = keyTemplate.d
        keyGenerator.c(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__")
        val keyUri = "android-keystore://$keyAlias"
        require(keyUri.startsWith("android-keystore://")) { "key URI must start with android-keystore://" }
        keyGenerator.c = keyUri

        val keysetManager = synchronized(keyGenerator) {
            if (keyGenerator.c != null) keyGenerator.d = keyGenerator.b()
            keyGenerator.f = keyGenerator.a()
            b4.a_2(keyGenerator)
        }

        val keyAead = synchronized(keysetManager) {
            keysetManager.b.a()
        }

        val valueGenerator = b4.a_2.a_3()
        valueGenerator.e = valueTemplate.d
        valueGenerator.c(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__")
        val valueUri = "android-keystore://$keyAlias"
        require(valueUri.startsWith("android-keystore://")) { "key URI must start with android-keystore://" }
        valueGenerator.c = valueUri

        val valueKeysetManager = synchronized(valueGenerator) {
            if (valueGenerator.c != null) valueGenerator.d = valueGenerator.b()
            valueGenerator.f = valueGenerator.a()
            b4.a_2(valueGenerator)
        }

        val valueAead = synchronized(valueKeysetManager) {
            valueKeysetManager.b.a()
        }

        // The constructor takes the value primitive before the key primitive; keep this order.
        val keyPrimitive = keyAead.a(x3.c_2::class.java)
        val valuePrimitive = valueAead.a(x3.a_2::class.java)
        return g1.a_2(
            context.getSharedPreferences("prinovia_secured_preferences", Context.MODE_PRIVATE),
            valuePrimitive,
            keyPrimitive
        )
    }
}
