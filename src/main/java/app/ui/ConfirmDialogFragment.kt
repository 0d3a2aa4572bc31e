/*
 * Shows a non-cancelable confirm dialog whose banner and texts come from its arguments bundle. The
 * factory writes those arguments. onCreateView inflates the layout and binds its views.
 * onViewCreated fills them in and wires the buttons to the two callback properties, and
 * onDestroyView drops the binding. The callbacks live only as fields, so they are not in the
 * arguments and must be set on the fragment by the caller.
 */
package app.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import app.util.Pair2
import app.util.SynchronizedLazy

import com.google.android.material.button.MaterialButton

import common.Helpers
import compat.Compat
import databinding.ConfirmDialogBinding

import pl.prinovia.app.R

class ConfirmDialogFragment : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; onViewCreated depends on it being set.
     */
    private var binding: ConfirmDialogBinding? = null

    /**
     * Each argument is read on first access and then cached, so arguments must be set by then; an
     * absent string key yields null.
     */
    private val showTopImage by SynchronizedLazy { requireArguments().getBoolean("topImage") }
    private val titleArg by SynchronizedLazy { requireArguments().getString("title") }
    private val messageArg by SynchronizedLazy { requireArguments().getString("message") }
    private val positiveTextArg by SynchronizedLazy { requireArguments().getString("positive") }
    private val negativeTextArg by SynchronizedLazy { requireArguments().getString("negative") }


    /**
     * Both default to doing nothing; each receives this fragment so the handler can dismiss it.
     */
    var onPositiveClick: (ConfirmDialogFragment) -> Unit = { _ -> }
    var onNegativeClick: (ConfirmDialogFragment) -> Unit = { _ -> }



    override fun getTheme(): Int = R.style.PrinoVia_Dialog

    /**
     * The lookups are nested so that missingId always names the first view not found. If any of
     * the five views is absent, the method throws with that view's resource name. The root must be
     * a CardView or the cast fails.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_prinovia, container, false)
        // Holds the id of the first child view that could not be found
        var missingId = R.id.bannerImage
        val bannerImage = Helpers.findChildViewById(view, R.id.bannerImage) as AppCompatImageView?
        if (bannerImage != null) {
            missingId = R.id.messageText
            val messageText = Helpers.findChildViewById(view, R.id.messageText) as TextView?
            if (messageText != null) {
                missingId = R.id.negativeButton
                val negativeButton = Helpers.findChildViewById(view, R.id.negativeButton) as MaterialButton?
                if (negativeButton != null) {
                    missingId = R.id.positiveButton
                    val positiveButton = Helpers.findChildViewById(view, R.id.positiveButton) as MaterialButton?
                    if (positiveButton != null) {
                        missingId = R.id.titleText
                        val titleText = Helpers.findChildViewById(view, R.id.titleText) as TextView?
                        if (titleText != null) {
                            val root = view as CardView
                            binding = ConfirmDialogBinding(root, bannerImage, messageText, negativeButton, positiveButton, titleText)
                            return root
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment holds no references to views that are being
        // destroyed.
        binding = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = binding ?: throw IllegalArgumentException(
            "Required value was null."
        )

        val configuration = resources.configuration
        val orientation = configuration.orientation


        // The banner shows only when it was requested and the screen is portrait; in landscape it
        // stays hidden even if topImage is true.
        binding.bannerImage.isVisible = showTopImage && orientation == Configuration.ORIENTATION_PORTRAIT
        binding.titleText.text = titleArg

        // A null message hides the text view instead of showing it empty; the negative button
        // below follows the same rule, giving a single-button dialog when its text is null.
        messageArg?.let{
            binding.messageText.text = it
            binding.messageText.isVisible = true
        } ?: kotlin.run {
            binding.messageText.isVisible = false
        }


        // The positive button is shown whatever its text; a null text leaves it blank.
        binding.positiveButton.text = positiveTextArg

        negativeTextArg?.let{
            binding.negativeButton.text = it
            binding.negativeButton.isVisible = true
        } ?: kotlin.run {
            binding.negativeButton.isVisible = false
        }

        // These listeners do not dismiss the dialog; closing it is left to the callbacks.
        binding.positiveButton.setOnClickListener{
            onPositiveClick(this)
        }

        binding.negativeButton.setOnClickListener{
            onNegativeClick(this)
        }
    }


    object ConfirmDialogFactory{
        @JvmStatic
        fun newInstance(
            showTopImage: Boolean,
            title: String?,
            message: String?,
            positiveText: String?,
            negativeText: String?
        ): ConfirmDialogFragment =
            ConfirmDialogFragment().apply {
                // These keys must match the ones the lazy properties read.
                arguments = Compat.bundleOf(
                    Pair2("topImage", showTopImage),
                    Pair2("title", title),
                    Pair2("message", message),
                    Pair2("positive", positiveText),
                    Pair2("negative", negativeText)
                )
                // With cancelling off, back presses and outside taps do not close the dialog.
                isCancelable = false
            }
    }

    /**
     * A generic shown/hidden state. Because the type parameter is declared out and Hidden uses
     * Nothing, Hidden fits any ConfirmState<T>.
     */
    sealed class ConfirmState<out T>{
        data class Visible<out T>(val extra: T) : ConfirmState<T>()
        object Hidden : ConfirmState<Nothing>()
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
