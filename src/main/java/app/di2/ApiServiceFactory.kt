/*
 * Builds the ApiService proxy from the container's Retrofit. It first checks that ApiService is an
 * interface and that neither it nor any interface it extends declares type parameters.
 */
package app.di2

import app.api.ApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

/**
 * Factory for creating API service dependencies.
 */
object ApiServiceFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val retrofit = scope.get<Retrofit>()

        if (!ApiService::class.java.isInterface) 
            throw IllegalArgumentException("API declarations must be interfaces.")
            
        val queue = java.util.ArrayDeque<Class<*>>(1)
        queue.add(ApiService::class.java)
        
        while (queue.isNotEmpty()) {
            val candidate = queue.removeFirst()
            // A generic parent fails with a message that names that parent and adds that it is an
            // interface of ApiService. If ApiService itself is generic, only its own name appears.
            if (candidate.typeParameters.isNotEmpty()) {
                val message = StringBuilder("Type parameters are unsupported on ").append(candidate.name)
                if (candidate != ApiService::class.java) {
                    message.append(" which is an interface of ").append(ApiService::class.java.name)
                }
                throw IllegalArgumentException(message.toString())
            }
            // Enqueuing each superinterface extends the check to the whole hierarchy, not just the
            // direct parents.
            java.util.Collections.addAll(queue, *candidate.interfaces)
        }

        return retrofit.create(ApiService::class.java)
    }
}
