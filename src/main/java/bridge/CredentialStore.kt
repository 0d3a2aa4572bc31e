/*
 * Rebuilds saved login credentials from the repository's secured preferences, reading the email
 * key and then the pass key. If either key is absent, getCredentials returns null rather than
 * partial credentials.
 */
package bridge

import app.repository.AppRepository
import auth.Credentials

class CredentialStore(val repository: AppRepository) {
    fun getCredentials(): Credentials? {
        val email = repository.securedPreferences.getString("email", null)
        if (email == null) {
            return null
        }
        val password = repository.securedPreferences.getString("pass", null)
        if (password == null) {
            return null
        }
        return Credentials(email, password)
    }
}
