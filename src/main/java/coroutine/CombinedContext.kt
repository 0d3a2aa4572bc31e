/*
 * Stores a coroutine context as a left-leaning chain of cells, each pairing a rest context with
 * one element and ending in a single element. Lookups walk from the newest element leftwards, and
 * removal rebuilds only the cells it passes. Equality compares sizes and then membership,
 * regardless of order.
 */
package coroutine

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

internal class CombinedContext(
    val left: CoroutineContext,
    val element: CoroutineContext.Element
) : CoroutineContext, Serializable {
    /**
     * Folds the left side first, so operation sees elements from oldest to newest, which is the
     * order toString prints them.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // On a match at this cell, the whole cell is dropped and left is returned as it is.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Nothing removed keeps this instance; a left reduced to EmptyContext collapses the
            // cell to its bare element.
            newLeft === left -> this
            newLeft === EmptyContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    private object Stringifier : (String, CoroutineContext.Element) -> String {
        override fun invoke(acc: String, element: CoroutineContext.Element): String =
            if (acc == "") element.toString() else "$acc, $element"
    }

    override fun toString(): String = "[" + fold("", Stringifier) + "]"

    /**
     * Starts at 2 for this element plus the final left. For example,
     * CombinedContext(CombinedContext(A, B), C) gives 3.
     */
    private fun size(): Int {
        var cur = left
        var size = 2
        while (true) {
            cur = (cur as? CombinedContext)?.left ?: return size
            size++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean =
        this[element.key] == element

    /**
     * The innermost left is cast to Element, relying on every chain ending in a single element.
     */
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) cur = next else return contains(next as CoroutineContext.Element)
        }
    }

    // Equal when both chains have the same length and every element of this one is found in the other
    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Returns the newest match first, and delegates to the innermost left's own get when the chain
     * ends.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) cur = next else return next[key]
        }
    }
}
