package auth

/**
 * Sealed, so every handler's when must cover each event or use else.
 */
sealed class Event {
    object Submit : Event()
    object Cancel : Event()
    object Dismiss : Event()
    object Retry : Event()
    object Refresh : Event()
    class SignIn(val credentials: Credentials) : Event()
    class SetText(val text: String) : Event()
    class SetEnabled(val enabled: Boolean) : Event()
    object Back : Event()
    class SetUserId(val userId: String) : Event()

    class ShowText(val text: String) : Event()
    class ShareContent(val base64Blob: String, val title: String) : Event()

    /**
     * params defaults to null; only Login supplies a map, keyed "userId".
     */
    sealed class MessageData(val name: String, val params: Map<String, String>? = null) : Event() {
        /**
         * The userId passed in becomes the single "userId" parameter of the dev_login message.
         */
        class Login(userId: String) : MessageData("dev_login", mapOf("userId" to userId))
        object RegistrationCompleted : MessageData("dev_registration_completed")
        object VerificationCompleted : MessageData("dev_verification_completed")
        object DepositMade : MessageData("dev_deposit_made")
        object PlacedBet : MessageData("dev_placed_bet")
        object InternalMessageOpen : MessageData("dev_internal_message_open")
    }
}
