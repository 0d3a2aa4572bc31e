/*
 * Pairs an email with a password, compared by value as a data class.
 */
package auth

data class Credentials(
    val email: String,
    val password: String
)
