package app.di2

import i4.h_2

object SessionStoreFactory : Function2<r6.d, o6.a_2, Any> {
    /**
     * Ignores scope and params; each call returns a new h_2.
     */
    override fun invoke(scope: r6.d, params: o6.a_2): Any = h_2()
}
