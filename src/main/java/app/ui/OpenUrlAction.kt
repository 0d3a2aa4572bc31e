/*
 * Opens the update address from a successful version result in an external viewer, starting it in
 * a new, cleared task.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import app.domain.model.VersionResult
import pl.prinovia.app.ui.MainActivity

class OpenUrlAction(private val activity: MainActivity, private val info: VersionResult.Success) : (ConfirmDialogFragment) -> Unit {
    override fun invoke(dialog: ConfirmDialogFragment) {
        // Unlike the settings action, failures from parsing or starting are not caught here.
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(info.url)).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            )
        )
    }

}
