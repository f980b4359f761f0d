/*
 * Asks whether the chat image should come from the camera or the photo library and passes the
 * choice to ChatbotVM as a PickerSource. The fragment then launches the matching picker from the
 * state it observes.
 */
package cz.talsator.monitoring.ui.settings.chatbot

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.dialogs.BaseDialogFragment
import cz.talsator.monitoring.ui.dialogs.CustomDialogBuilder
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.model.PickerSource

class ChatbotImagePickerDialog : BaseDialogFragment() {

    /**
     * Activity-scoped, so this is the same instance ChatbotFragment observes.
     */
    private val viewModel: ChatbotVM by sharedViewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setTitle(R.string.info_message_title)
            .setMessage(getString(R.string.image_picker_message))
            .setPositiveButton(R.string.image_picker_source_camera) {
                viewModel.onImagePickerOptionSelected(PickerSource.CAMERA)
            }
            .setNegativeButton(R.string.image_picker_source_library) {
                viewModel.onImagePickerOptionSelected(PickerSource.GALLERY)
            }
            .create()
    }
}
