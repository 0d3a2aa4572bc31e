/*
 * Declares a callback that is resumed with a Result and exposes the context it runs in.
 */
package coroutine

import kotlin.coroutines.CoroutineContext

public interface Continuation<in T> {
    public val context: CoroutineContext
    public fun resumeWith(result: Result<T>)
}
