/*
 * Computes a value once on first read and caches it. Double-checked locking ensures that
 * concurrent first readers run the initializer only once, while later reads skip the lock.
 */
package app.util

import common.Helpers

import java.io.Serializable

class SynchronizedLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer
    /**
     * Volatile makes a value written inside the lock visible to the unlocked first check.
     */
    @Volatile private var cachedValue: Any? = Helpers.UNINITIALIZED
    private val lock = this

    override val value: T
        get() {
            val _v1 = cachedValue
            if (_v1 !== Helpers.UNINITIALIZED) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = cachedValue
                if (_v2 !== Helpers.UNINITIALIZED) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    cachedValue = typedValue
                    // The initializer is dropped after use so anything it captured can be
                    // collected.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun toString(): String = if (cachedValue !== Helpers.UNINITIALIZED) value.toString() else "Lazy value not initialized yet."
}
