/*
 * Models an authentication outcome: idle, or a success carrying a file.
 */
package auth

import java.io.File

sealed class AuthResult {
    object Idle : AuthResult()

    data class Success(val file: File) : AuthResult()
}
