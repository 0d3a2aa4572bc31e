/*
 * Covers the notification permission step at startup. When a rationale is due, the activity shows
 * a tagged dialog; its positive button opens the app's notification settings, and the dialog hides
 * on resume once the permission is granted, or on Not now. A granted permission, or a value stored
 * under notification_permission in the app's preferences, means no permission request at all. Each
 * test queues a current version reply before starting.
 */
package pl.prinovia.app

import android.Manifest
import android.content.Context
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun rationaleDueShowsTheDialogThatOpensSettingsAndHidesOnceGranted() {
        // Overrides AppTest's default of false, so a rationale is due.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        replyVersion("current")
        val activity = start()
        val binding = activity.shownDialog("dialogMissingPermission")
        assertEquals("Notifications are off", binding.titleText.text)
        assertEquals("Turn on notifications to hear about your bets and offers.", binding.messageText.text)
        assertEquals("Not now", binding.negativeButton.text)
        // On the rationale path the activity asks for nothing itself and points the user to
        // settings instead.
        assertNull(shadowOf(activity).lastRequestedPermission)

        binding.positiveButton.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("pl.prinovia.app", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Pausing and resuming reruns the check, which now sees the grant and removes the dialog.
        controller.pause().resume()
        waitFor("the dialog to hide") { activity.dialog("dialogMissingPermission") == null }
    }

    @Test
    fun notNowHidesTheDialog() {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        replyVersion("current")
        val activity = start()
        activity.shownDialog("dialogMissingPermission").negativeButton.performClick()
        waitFor("the dialog to hide") { activity.dialog("dialogMissingPermission") == null }
    }

    @Test
    fun anAlreadyGrantedPermissionIsNotAskedFor() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        replyVersion("current")
        val activity = start()
        waitFor("the home URL") { shadowOf(activity.binding.webView).lastLoadedUrl != null }
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun theStoredCodeStopsASecondRequest() {
        // commit writes synchronously, so the stored value is in place before the activity reads
        // the preferences.
        app.getSharedPreferences("prinovia_preferences", Context.MODE_PRIVATE).edit()
            .putStringSet("notification_permission", setOf("17")).commit()
        replyVersion("current")
        val activity = start()
        waitFor("the home URL") { shadowOf(activity.binding.webView).lastLoadedUrl != null }
        assertNull(shadowOf(activity).lastRequestedPermission)
    }
}
