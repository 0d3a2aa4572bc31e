/*
 * Defines the closed set of events for a web view, each pairing an event name with a payload in
 * its nested Message type, all under one shared topic.
 */
package pl.prinovia.app.domain.model

/**
 * No subclass passes a topic, so every event keeps the default, and only the event string tells
 * subclasses apart.
 */
sealed class EventToWeb(
    val topic: String = "WebViewResponse",
    val event: String
) {
    data class IsBiometricSettingAvailable(
        val message: Message
    ) : EventToWeb(
        event = "IS_BIOMETRIC_SETTING_AVAILABLE"
    ) {
        data class Message(
            val isAvailable: Boolean
        )
    }

    data class IsBiometricEnabled(
        val message: Message
    ) : EventToWeb(
        event = "IS_BIOMETRIC_ENABLED"
    ) {
        data class Message(
            val isEnabled: Boolean
        )
    }

    data class GetBiometricEmail(
        val message: Message
    ): EventToWeb(
        event = "GET_BIOMETRIC_EMAIL"
    ) {
        data class Message(
            val email: String
        )
    }

    /**
     * Carries both email and password together in one message.
     */
    data class BiometricScanSucceed(
        val message: Message
    ) : EventToWeb(
        event = "BIOMETRIC_SCAN_SUCCEED"
    ) {
        data class Message(
            val email: String,
            val password: String
        )
    }

    /**
     * Has no payload, so it is a singleton without a message field.
     */
    object BiometricScanFailed : EventToWeb(
        event = "BIOMETRIC_SCAN_FAILED"
    )
}
