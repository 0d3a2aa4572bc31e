/*
 * Shows a non-cancelable message dialog whose title, optional message, optional buttons, banner
 * and progress bar all come from the argument bundle built in newInstance. onCreateView binds the
 * layout by hand into binding, onViewCreated reads the lazy argument fields and shows or hides
 * each view, and onDestroyView clears binding again. Button taps go to the positive and negative
 * callbacks, which the caller sets and which receive the fragment itself.
 */
package app.ui.observers

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import databinding.MessageDialogBinding
import pl.prinovia.app.R

class MessageDialogFragment : DialogFragment() {

    companion object {
        /**
         * A null message or button text hides the matching view later; a null progress is stored
         * as null and reads back as false.
         */
        fun newInstance(
            topImage: Boolean = false,
            title: String,
            message: String? = null,
            positive: String? = null,
            negative: String? = null,
            progress: Boolean? = null,
        ): MessageDialogFragment {
            return MessageDialogFragment().apply {
                arguments = bundleOf(
                    "topImage" to topImage,
                    "title" to title,
                    "message" to message,
                    "positive" to positive,
                    "negative" to negative,
                    "progress" to progress
                )
                // With cancelling off, back presses and outside taps do not close the dialog, so
                // the caller must dismiss it, for example from a button callback.
                isCancelable = false
            }
        }
    }

    /**
     * Hidden uses Nothing so the single object fits any ViewState<T> through covariance, while
     * Visible carries a payload.
     */
    sealed class ViewState<out T> {
        object Hidden : ViewState<Nothing>()
        data class Visible<out T>(val extra: T) : ViewState<T>()
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    var binding: MessageDialogBinding? = null

    /**
     * These read the arguments on first use, which must come after newInstance has set them or
     * requireArguments throws.
     */
    private val topImage: Boolean by lazy { requireArguments().getBoolean("topImage") }
    private val title: String? by lazy { requireArguments().getString("title") }
    private val message: String? by lazy { requireArguments().getString("message") }
    private val positiveText: String? by lazy { requireArguments().getString("positive") }
    private val negativeText: String? by lazy { requireArguments().getString("negative") }
    private val showProgress: Boolean by lazy { requireArguments().getBoolean("progress", false) }

    /**
     * Both callbacks default to doing nothing, so a dialog shown without them has buttons that
     * ignore taps.
     */
    var positiveCallback: (MessageDialogFragment) -> Unit = {}
    var negativeCallback: (MessageDialogFragment) -> Unit = {}

    override fun getTheme(): Int {
        return R.style.PrinoVia_Dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_prinovia, container, false)
        // Id of the view being looked up, reported if it is missing from the layout
        var missingId = R.id.bannerImage
        // Each lookup first records its id in missingId, so if bannerImage and messageText are
        // found but negativeButton is not, the exception names negativeButton.
        val bannerImage = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.bannerImage)
        if (bannerImage != null) {
            missingId = R.id.messageText
            val messageText = ViewBindings.findChildViewById<TextView>(view, R.id.messageText)
            if (messageText != null) {
                missingId = R.id.negativeButton
                val negativeButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.negativeButton)
                if (negativeButton != null) {
                    missingId = R.id.positiveButton
                    val positiveButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.positiveButton)
                    if (positiveButton != null) {
                        missingId = R.id.progressBar
                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
                        if (progressBar != null) {
                            missingId = R.id.titleText
                            val titleText = ViewBindings.findChildViewById<TextView>(view, R.id.titleText)
                            if (titleText != null) {
                                // The layout's root must be a CardView, or this cast throws.
                                val root = view as CardView
                                binding = MessageDialogBinding(root, bannerImage, messageText, negativeButton, positiveButton, progressBar, titleText)
                                return root
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireNotNull holds here because onCreateView either set binding or threw.
        requireNotNull(binding).apply {
            val portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            // The banner shows only when topImage was requested and the screen is in portrait;
            // landscape hides it even when requested.
            val showBannerImage = topImage && portrait
            bannerImage.isVisible = showBannerImage
            titleText.text = title
            if (message != null) {
                messageText.text = message
                messageText.isVisible = true
            } else {
                messageText.isVisible = false
            }

            if (positiveText != null) {
                positiveButton.text = positiveText
                positiveButton.isVisible = true
            } else {
                positiveButton.isVisible = false
            }

            if (negativeText != null) {
                negativeButton.text = negativeText
                negativeButton.isVisible = true
            } else {
                negativeButton.isVisible = false
            }

            progressBar.isVisible = showProgress

            // The fragment is passed along so a callback can dismiss it.
            positiveButton.setOnClickListener {
                positiveCallback(this@MessageDialogFragment)
            }
            negativeButton.setOnClickListener {
                negativeCallback(this@MessageDialogFragment)
            }
        }

    }
}
