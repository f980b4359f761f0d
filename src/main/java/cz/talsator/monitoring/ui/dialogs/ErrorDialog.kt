/*
 * Shows an error alert with a fixed title, taking the message, animation and button label from
 * resource ids stored in the arguments.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R

class ErrorDialog() : BaseDialogFragment() {

    /**
     * A bare ErrorDialog() call resolves to the primary constructor, which stores no arguments, so
     * these defaults apply only when at least one argument is passed.
     */
    constructor(
        @StringRes messageRes: Int = R.string.error_general_shared,
        @RawRes animationRes: Int = R.raw.anim_error,
        @StringRes positiveButtonRes: Int = R.string.confirm_button_title
    ) : this() {
        arguments = bundleOf(
            "message_res" to messageRes,
            "animation_res" to animationRes,
            "positive_button_res" to positiveButtonRes
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // getInt returns 0 for a missing key, so these are null only when no arguments bundle
        // exists, and then only the title is shown.
        val messageRes: Int? = arguments?.getInt("message_res")
        val animationRes: Int? = arguments?.getInt("animation_res")
        val positiveButtonRes: Int? = arguments?.getInt("positive_button_res")
        return CustomDialogBuilder(requireContext()).apply {
            setTitle(R.string.error_title)
            if (messageRes != null) setMessage(messageRes)
            if (animationRes != null) setAnimation(animationRes)
            if (positiveButtonRes != null) setPositiveButton(positiveButtonRes) {}
        }.create()
    }
}
