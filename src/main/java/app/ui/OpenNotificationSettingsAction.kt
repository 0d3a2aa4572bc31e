/*
 * Opens the system notification settings for this app and ignores the dialog that triggered it.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import pl.prinovia.app.ui.MainActivity

class OpenNotificationSettingsAction(private val activity: MainActivity) : (ConfirmDialogFragment) -> Unit {
    override fun invoke(activity: ConfirmDialogFragment) {
        runCatching {
            // From API 26 the app's notification page is chosen by package extra. Older versions
            // fall back to the app details page, addressed by a package: URI.
            val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, this.activity.packageName)
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    data = Uri.fromParts("package", this@OpenNotificationSettingsAction.activity.packageName, null)
                }
            }
            // runCatching swallows any failure to start settings without logging it.
            this.activity.startActivity(intent)
        }
    }

}
