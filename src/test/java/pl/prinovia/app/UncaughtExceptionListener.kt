/*
 * Runs when the JUnit run starts and sets a JVM-wide handler that only prints the thread and the
 * error to stderr, so the run goes on.
 */
package pl.prinovia.app

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Gives the test JVM a default handler for uncaught exceptions, as Android's runtime has one.
 * Without it Crashlytics ends the JVM when an SDK's thread from an earlier test fails after
 * Robolectric has removed that test's files.
 */
class UncaughtExceptionListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> System.err.println("uncaught in $thread: $error") }
    }
}
