/*
 * Ties a context key to a base key and carries a safeCast that narrows an element to E or returns
 * null.
 */
package coroutine

import kotlin.coroutines.CoroutineContext

public abstract class AbstractKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    public val safeCast: (element: CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    /**
     * Follows base keys to the root. If C's base is B, and B is an AbstractKey over a plain key A,
     * then C.topKey is A.
     */
    public val topKey: CoroutineContext.Key<*> = if (baseKey is AbstractKey<*, *>) {
        baseKey.topKey
    } else {
        baseKey
    }

}
