/*
 * Represents a version check result: either an update state with a message, status and URL, or an
 * error.
 */
package auth

sealed class VersionCheck {
    data class UpdateState(
        val message: String,
        val status: UpdateStatus,
        val url: String
    ) : VersionCheck() {
        /**
         * Each status keeps its string form in value, e.g. ForceUpdate maps to "force-update".
         */
        enum class UpdateStatus(val value: String) {
            Current("current"),
            ForceUpdate("force-update"),
            Optional("optional"),
        }
    }

    data class Error(val message: String?) : VersionCheck()
}
