/*
 * Stand-in for the Optimove SDK, which no registry here serves: only the members the app calls.
 * It keeps the user id it is given; it sends nothing anywhere.
 */
package com.optimove.android

class Optimove private constructor() {

    /** The id set by [setUserId]; null once the user is signed out. */
    var userId: String? = null
        private set

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun signOutUser() {
        userId = null
    }

    companion object {
        private val instance = Optimove()

        @JvmStatic
        fun getInstance(): Optimove = instance
    }
}
