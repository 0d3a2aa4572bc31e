/*
 * Computes a value on first read and caches it without any locking, so unlike SynchronizedLazy
 * nothing guards concurrent first reads; the initializer is released after its first run.
 */
package app.util

import common.Helpers

import java.io.Serializable

class UnsafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer
    private var cachedValue: Any? = Helpers.UNINITIALIZED

    override val value: T
        get() {
            if (cachedValue === Helpers.UNINITIALIZED) {
                cachedValue = initializer!!()
                initializer = null
            }

            @Suppress("UNCHECKED_CAST")
            return cachedValue as T
        }

    override fun toString(): String = if (cachedValue !== Helpers.UNINITIALIZED) value.toString() else "Lazy value not initialized yet."
}
