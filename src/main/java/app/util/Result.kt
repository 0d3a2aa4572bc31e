/*
 * Marks a failed outcome by wrapping its exception in Failure; exceptionOrNull returns that
 * exception for a Failure and null for any other value, including null.
 */
package app.util

import java.io.Serializable

class Result<out T> : Serializable {

    class Failure(val exception: Throwable) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception

        override fun hashCode(): Int {
            return exception.hashCode()
        }

        override fun toString(): String {
            return "Failure($exception)"
        }
    }

    companion object {
        fun exceptionOrNull(result: Any?): Throwable? = (result as? Failure)?.exception
    }
}
