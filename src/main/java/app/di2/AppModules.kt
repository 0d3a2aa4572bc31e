package app.di2

object AppModules {
    val preferencesModule = a6.b_2.r(PreferencesModule())
    val networkModule = a6.b_2.r(NetworkModule())
    val apiModule = a6.b_2.r(ApiModule())

    /**
     * Keep this last: CombinedModule reads the three fields above.
     */
    val allModules = a6.b_2.r(CombinedModule())
}
