/*
 * Provides a NullPointerException subtype built with or without a message.
 */
package app.util

class NullValueException : NullPointerException {
    constructor() : super()

    constructor(s: String) : super(s)
}
