package coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.f_2

public interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * The companion object is the key, so context[ContinuationInterceptor] finds the interceptor.
     */
    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>
    public fun <T> interceptContinuation(continuation: Continuation<T>): f_2<T>
    /**
     * The default does nothing, and implementations may override it.
     */
    public fun releaseContinuation(continuation: Continuation<*>) {}
}
