/*
 * Provides a RuntimeException subtype with the parent's empty, message and message-with-cause
 * constructors.
 */
package app.util

class StateException : RuntimeException {
    constructor() : super()

    constructor(s: String) : super(s)

    constructor(s: String, t: Throwable) : super(s, t)
}
