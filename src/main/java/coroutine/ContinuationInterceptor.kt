/*
 * A context element that can wrap a continuation. Its companion object serves as the lookup key,
 * and releaseContinuation does nothing by default.
 */
package coroutine

import kotlin.coroutines.CoroutineContext

public interface ContinuationInterceptor : CoroutineContext.Element {
    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>
    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>
    public fun releaseContinuation(continuation: Continuation<*>) {}
}
