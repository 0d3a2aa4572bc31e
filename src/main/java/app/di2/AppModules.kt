/*
 * Builds the three feature modules, then allModules. allModules includes the other three, so it
 * must stay declared after them.
 */
package app.di2

import org.koin.dsl.module

object AppModules {
    val preferencesModule = module(moduleDeclaration = PreferencesModule())
    val networkModule = module(moduleDeclaration = NetworkModule())
    val apiModule = module(moduleDeclaration = ApiModule())

    val allModules = module(moduleDeclaration = CombinedModule())
}
