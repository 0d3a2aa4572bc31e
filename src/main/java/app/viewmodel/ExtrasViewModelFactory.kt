/*
 * Subclasses a_2 so that both a and b answer a request for b0_2 with c0_2.a applied to the held
 * extras, passing any other class to the superclass. The superclass gets a mutable copy of the
 * factory result's a, or an empty list when any of these is null.
 */
package app.viewmodel

import androidx.lifecycle.b0_2
import androidx.lifecycle.c0_2
import kotlin.reflect.KClass
import q6.a_2
import y0.c_2

class ExtrasViewModelFactory(
    extrasFactory: (() -> a_2?)?,
    val extras: c_2,
) : a_2(
    extrasFactory?.invoke()?.a?.toMutableList() ?: ArrayList()
) {

    @Suppress("UNCHECKED_CAST")
    override fun <T> a(index: Int, modelClass: KClass<*>): T {
        if (modelClass == b0_2::class) {
            return c0_2.a(extras) as T
        }

        return super.a(index, modelClass)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> b(modelClass: KClass<*>): T {
        if (modelClass == b0_2::class) {
            return c0_2.a(extras) as T
        }

        return super.b(modelClass)
    }
}
