/*
 * Shows a title and a message passed in as strings and lets the user copy that message to the
 * clipboard.
 */
package cz.talsator.monitoring.ui.dialogs

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class InfoDebugDialog() : BaseDialogFragment(), KoinComponent {

    /**
     * Koin resolves this lazily, on first access inside the copy action.
     */
    private val clipboard: ClipboardManager by inject()

    constructor(title: String, message: String) : this() {
        arguments = bundleOf(
            "title" to title,
            "message" to message
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // These fallback texts appear when the dialog was created without arguments.
        val title = getArgumentOr("title", "Info")
        val message = getArgumentOr("message", "Message")
        return CustomDialogBuilder(requireContext()).apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton("Copy") {
                // The message serves as both the clip label and its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(message, message))
            }
        }.create()
    }
}
