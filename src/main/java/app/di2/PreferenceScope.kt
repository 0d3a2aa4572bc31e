package app.di2

/**
 * Qualifier scopes for shared preferences.
 */
enum class PreferenceScope { DEFAULT, SECURED }
