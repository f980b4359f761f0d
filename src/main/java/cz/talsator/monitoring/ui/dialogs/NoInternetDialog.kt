/*
 * Shows a no-connection error with one button and no close button; the caller can choose the
 * button's label. Pressing the button runs the callback set through setCallback. That callback is
 * held only in memory, so after the fragment is recreated from saved state, the dialog dismisses
 * itself rather than show a button that would do nothing.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R

class NoInternetDialog : BaseDialogFragment {

    private var callback: (() -> Unit)? = null

    constructor() : super()

    constructor(@StringRes btnRes: Int) : super() {
        arguments = bundleOf("positive_button_res" to btnRes)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // With the no-argument constructor, arguments is null, so the label falls back to
        // confirm_button_title.
        val btnTitle = arguments?.getInt("positive_button_res")
            ?: R.string.confirm_button_title
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.error_title)
            .setTitle(R.string.error_no_connection)
            .setAnimation(R.raw.anim_error)
            .setPositiveButton(btnTitle) { callback?.invoke() }
            .hideCloseButton()
            .create()
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only onSaveInstanceState sets this flag, so it is true only when the fragment is being
        // restored.
        if (savedInstanceState?.getBoolean("close_dialog", false) == true) {
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("close_dialog", true)
    }
}
