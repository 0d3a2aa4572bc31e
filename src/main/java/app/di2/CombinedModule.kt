package app.di2

class CombinedModule : Function1<n6.a_2, Unit> {
    override fun invoke(module: n6.a_2) {
        val modules = arrayOf(
            AppModules.preferencesModule,
            AppModules.networkModule,
            AppModules.apiModule
        )
        // Adds the three modules; this module declares no definitions itself.
        module.f.addAll(modules)
    }
}
