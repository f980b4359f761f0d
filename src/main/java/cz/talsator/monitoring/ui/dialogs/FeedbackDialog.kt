/*
 * Tells the user that feedback went through, showing a message id from the arguments with a
 * success animation; confirming sends the host activity back.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R

internal class FeedbackDialog() : BaseDialogFragment() {

    constructor(@StringRes messageRes: Int) : this() {
        arguments = bundleOf(
            "message_res" to messageRes
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // Falls back to the standard success message when no id was passed.
        val messageRes = getArgumentOr("message_res", R.string.feedback_success_message)
        return CustomDialogBuilder(requireContext()).apply {
            setTitle(R.string.feedback_success_title)
            setMessage(messageRes)
            setAnimation(R.raw.anim_feedback_success)
            setPositiveButton(R.string.confirm_button_title) {
                // Does nothing once the fragment is detached from its activity.
                activity?.onBackPressed()
            }
        }.create()
    }
}
