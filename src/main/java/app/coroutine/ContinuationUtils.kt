@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Creates an unintercepted coroutine from a compiled suspend lambda, bound to [receiver] and [completion].
 */
fun createCoroutine(receiver: Any?, completion: Continuation<*>, inline: Function2<*, *, *>): Continuation<Unit> =
        (inline as BaseContinuationImpl).create(receiver, completion)

/**
 * Only a ContinuationImpl can be intercepted; any other continuation, or a null intercepted
 * result, falls back to this same continuation.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.intercept(): Continuation<T> {
    return ((this as? ContinuationImpl)?.intercepted() as Continuation<T>?) ?: this
}
