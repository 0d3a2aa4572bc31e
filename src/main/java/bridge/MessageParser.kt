/*
 * Maps incoming JSON messages to Event values: parseEvent switches on the event field and
 * parseAction on the name field, and each reads its payload from fixed keys. An unknown name
 * yields null. A missing or mistyped key makes the org.json getters throw JSONException, and
 * neither method catches it.
 */
package bridge

import auth.Credentials
import auth.Event

object MessageParser {
    /**
     * The message field is a plain string for SHARE_TEXT and COPY_TO_CLIPBOARD but a nested object
     * for the other payload events. For example, {"event":"SHARE_TEXT","message":"hi"} gives
     * ShareText("hi"), and an unrecognised event gives null.
     */
    fun parseEvent(jsonData: org.json.JSONObject): Event? {
        val eventName = jsonData.getString("event")
        return when (eventName) {
            "IS_BIOMETRIC_ENABLED_CHANGED" -> Event.BiometricEnabledChanged(jsonData.getJSONObject("message").getBoolean("isEnabled"))
            "GET_BIOMETRIC_EMAIL" -> Event.GetBiometricEmail
            "SHARE_TEXT" -> Event.ShareText(jsonData.getString("message"))
            "IS_BIOMETRIC_ENABLED" -> Event.IsBiometricEnabled
            "SHARE_IMAGE" -> Event.ShareContent(jsonData.getJSONObject("message").getString("base64Blob"), jsonData.getJSONObject("message").getString("title"))
            "USER_UPDATED" -> Event.UserUpdated(jsonData.getJSONObject("message").getString("userId"))
            "TRIGGER_BIOMETRIC_SCAN" -> Event.TriggerBiometricScan
            "USER_LOGGEDOUT" -> Event.UserLoggedOut
            "LOGIN_FAILED" -> Event.LoginFailed
            "NEW_BIOMETRIC_SESSION" -> {
                val email = jsonData.getJSONObject("message").getString("email")
                val password = jsonData.getJSONObject("message").getString("password")
                Event.NewBiometricSession(Credentials(email, password))
            }
            "IS_BIOMETRIC_SETTING_AVAILABLE" -> Event.IsBiometricSettingAvailable
            "COPY_TO_CLIPBOARD" -> Event.CopyToClipboard(jsonData.getString("message"))
            else -> null
        }
    }

    /**
     * Only LOGIN carries data, and it reads a top-level userId rather than a nested message. For
     * example, {"name":"LOGIN","userId":"7"} gives Login("7").
     */
    fun parseAction(jsonData: org.json.JSONObject): Event.MessageData? {
        val actionName = jsonData.getString("name")
        return when (actionName) {
            "DEPOSIT_MADE" -> Event.MessageData.DepositMade
            "INTERNAL_MESSAGE_OPEN" -> Event.MessageData.InternalMessageOpen
            "VERIFICATION_COMPLETED" -> Event.MessageData.VerificationCompleted
            "LOGIN" -> Event.MessageData.Login(jsonData.getString("userId"))
            "PLACED_BET" -> Event.MessageData.PlacedBet
            "REGISTRATION_COMPLETED" -> Event.MessageData.RegistrationCompleted
            else -> null
        }
    }
}
