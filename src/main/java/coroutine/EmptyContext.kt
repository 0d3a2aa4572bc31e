/*
 * Represents a context with no elements: get always returns null, and fold returns the initial
 * value untouched.
 */
package coroutine

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

internal object EmptyContext : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial
    /**
     * Adding to the empty context yields the other context itself, and removing any key leaves the
     * empty context unchanged.
     */
    override fun plus(context: CoroutineContext): CoroutineContext = context
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this
    override fun hashCode(): Int = 0
    override fun toString(): String = "EmptyCoroutineContext"
}
