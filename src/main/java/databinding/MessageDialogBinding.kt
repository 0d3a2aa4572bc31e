package databinding

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton

/** The views of R.layout.dialog_prinovia that MessageDialogFragment looks up. */
class MessageDialogBinding(
    val root: CardView,
    val bannerImage: AppCompatImageView,
    val messageText: TextView,
    val negativeButton: MaterialButton,
    val positiveButton: MaterialButton,
    val progressBar: ProgressBar,
    val titleText: TextView,
)
