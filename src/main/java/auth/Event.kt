/*
 * Defines a closed set of events for a `when` over Event. Bare signals are singleton objects.
 * Others carry data such as credentials, text, a flag, a user id or a base64 blob with a title.
 * MessageData subtypes each pair a fixed name with optional string parameters. Only Login supplies
 * a parameter, keyed "userId".
 */
package auth

sealed class Event {
    object TriggerBiometricScan : Event()
    object LoginFailed : Event()
    object UserLoggedOut : Event()
    object GetBiometricEmail : Event()
    object IsBiometricEnabled : Event()
    class NewBiometricSession(val credentials: Credentials) : Event()
    class CopyToClipboard(val text: String) : Event()
    class BiometricEnabledChanged(val enabled: Boolean) : Event()
    object IsBiometricSettingAvailable : Event()
    class UserUpdated(val userId: String) : Event()

    class ShareText(val text: String) : Event()
    class ShareContent(val base64Blob: String, val title: String) : Event()

    /**
     * params defaults to null, so the parameterless messages carry null rather than an empty map.
     */
    sealed class MessageData(val name: String, val params: Map<String, String>? = null) : Event() {
        class Login(userId: String) : MessageData("dev_login", mapOf("userId" to userId))
        object RegistrationCompleted : MessageData("dev_registration_completed")
        object VerificationCompleted : MessageData("dev_verification_completed")
        object DepositMade : MessageData("dev_deposit_made")
        object PlacedBet : MessageData("dev_placed_bet")
        object InternalMessageOpen : MessageData("dev_internal_message_open")
    }
}
