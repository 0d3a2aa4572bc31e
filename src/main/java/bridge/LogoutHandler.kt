/*
 * Holds an AppRepository as storage; the class declares nothing else.
 */
package bridge

import app.repository.AppRepository

class LogoutHandler(val storage: AppRepository)
