/*
 * Base for a context holding just itself: fold applies operation exactly once to this element, and
 * final keeps subclasses from changing that.
 */
package coroutine

import kotlin.coroutines.CoroutineContext

public abstract class ContextElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element {
    public final override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(initial, this)
}
