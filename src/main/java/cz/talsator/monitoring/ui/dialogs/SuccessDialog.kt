/*
 * Shows a success dialog whose two texts come from string resource ids kept in the fragment
 * arguments. Its confirm button triggers the activity's back action.
 */
package cz.talsator.monitoring.ui.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R

class SuccessDialog : BaseDialogFragment {

    /**
     * The no-argument constructor is the one the framework uses to re-create the fragment, with
     * the saved arguments restored.
     */
    @Suppress("unused")
    constructor()

    @SuppressLint("ValidFragment")
    constructor(@StringRes messageRes: Int, @StringRes titleRes: Int) : this() {
        arguments = bundleOf(
            "title_res" to titleRes,
            "message_res" to messageRes
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // A missing key falls back to the getInt default, and null arguments fall back to
        // R.string.done.
        val titleRes = arguments?.getInt("title_res", R.string.info_message_title) ?: R.string.done
        val messageRes = arguments?.getInt("message_res", R.string.done) ?: R.string.done

        return CustomDialogBuilder(requireContext())
            .setMessage(titleRes)
            .setTitle(messageRes)
            .setAnimation(R.raw.anim_success)
            .setPositiveButton(R.string.confirm_button_title) { activity?.onBackPressed() }
            .hideCloseButton()
            .create()
    }
}
