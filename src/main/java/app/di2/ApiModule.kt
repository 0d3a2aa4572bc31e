/*
 * Registers AppRepository as an unqualified root-scope singleton built by SessionStorageFactory,
 * calling Koin's internal definition API directly. The suppressions and opt-in above let the file
 * reach those hidden members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.di2

import app.repository.AppRepository
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

class ApiModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        val rootQualifier = ScopeRegistry.rootScopeQualifier

        // Session storage
        val sessionStorageDefinition = BeanDefinition(
            rootQualifier,
            AppRepository::class,
            null,
            SessionStorageFactory,
            Kind.Singleton
        )
        val sessionStorageFactory = SingleInstanceFactory(sessionStorageDefinition)
        module.indexPrimaryType(sessionStorageFactory)
        // Eager creation is queued only when the module was built with createdAtStart. Otherwise
        // the repository is made on its first request.
        if (module._createdAtStart) module.eagerInstances.add(sessionStorageFactory)
    }
}
