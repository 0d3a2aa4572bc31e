/*
 * Dialog callback that opens this app's notification settings, or its app details page before
 * Android O, where the per-app notification settings action does not exist.
 */
package app.ui.observers

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import pl.prinovia.app.ui.MainActivity

class OpenNotificationSettingsAction(private val activity: MainActivity) : (MessageDialogFragment) -> Unit {
    override fun invoke(it: MessageDialogFragment) {
        // Any launch failure, such as no activity handling the intent, is swallowed.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                activity.startActivity(intent)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The package URI selects this app's details page.
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                activity.startActivity(intent)
            }
        }
    }

}
