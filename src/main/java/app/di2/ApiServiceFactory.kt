package app.di2

import app.api.ApiService
import e7.a0_2
import e7.b0_2
import e7.w_2
import java.lang.reflect.Proxy

/**
 * Factory for creating API service dependencies.
 */
object ApiServiceFactory : Function2<r6.d, o6.a_2, Any> {
    override fun invoke(scope: r6.d, params: o6.a_2): Any {
        val retrofit = scope.a(null, b0_2::class, null) as b0_2

        if (!ApiService::class.java.isInterface) 
            throw IllegalArgumentException("API declarations must be interfaces.")
            
        val queue = java.util.ArrayDeque<Class<*>>(1)
        queue.add(ApiService::class.java)
        
        // Breadth-first walk over ApiService and every superinterface; any type parameter anywhere
        // aborts, naming the interface that has it.
        while (queue.isNotEmpty()) {
            val candidate = queue.removeFirst()
            if (candidate.typeParameters.isNotEmpty()) {
                val message = StringBuilder("Type parameters are unsupported on ").append(candidate.name)
                if (candidate != ApiService::class.java) {
                    message.append(" which is an interface of ").append(ApiService::class.java.name)
                }
                throw IllegalArgumentException(message.toString())
            }
            java.util.Collections.addAll(queue, *candidate.interfaces)
        }

        // When retrofit.g is set, methods are processed now instead of on first call; default
        // methods are skipped only when platform.a holds.
        if (retrofit.g) {
            val platform = w_2.c
            for (method in ApiService::class.java.declaredMethods) {
                if (!(platform.a && method.isDefault) && !java.lang.reflect.Modifier.isStatic(method.modifiers)) {
                    retrofit.b(method)
                }
            }
        }

        // The proxy implements only ApiService and hands every call to a0_2 with this retrofit.
        return Proxy.newProxyInstance(ApiService::class.java.classLoader,
            arrayOf(ApiService::class.java),
            a0_2(retrofit)) as ApiService
    }
}
