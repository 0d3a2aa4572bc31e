package app.ui.observers

import auth.Credentials

/** Coroutine body run on a biometric scan: passes the credentials on to the event channel. */
internal suspend fun MainViewModel.BiometricScanContinuation(credentials: Credentials) {
    // send suspends the caller while the channel cannot accept the value.
    setCredentialsChannel.send(credentials)
}
