/*
 * Turns each emitted file into an install request. The file is exposed as a FileProvider content
 * URI under the package's ".provider" authority and sent to whichever activity handles the APK
 * MIME type.
 */
package app.ui.observers

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import kotlinx.coroutines.flow.FlowCollector
import pl.prinovia.app.ui.MainActivity
import java.io.File

// Opens the system package installer for a downloaded APK.
class InstallApkCollector<T>(private val activity: MainActivity) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // A value that is not a File fails this cast with ClassCastException.
    val file = value as File;
    val context: Context = activity;
    val intent = Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(
      FileProvider.getUriForFile(context, context.packageName + ".provider", file),
      "application/vnd.android.package-archive"
    );
    // Read permission lets the receiving app open the content URI, and NEW_TASK starts it in a
    // separate task.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION;
    context.startActivity(intent);
  }
}
