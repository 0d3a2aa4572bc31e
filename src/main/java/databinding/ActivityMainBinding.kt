package databinding

import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of R.layout.activity_main that MainActivity looks up. */
class ActivityMainBinding(
    val root: ConstraintLayout,
    val rcTextView: TextView,
    val splashOverlay: LinearLayout,
    val webView: WebView,
)
