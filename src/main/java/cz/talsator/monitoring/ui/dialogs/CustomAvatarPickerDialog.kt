/*
 * Asks the user whether an image should come from the camera or the gallery and passes the
 * matching PickerSource to SubjectsVM.onImagePickerOption. The base class makes the dialog
 * non-cancelable, so it closes only through one of the two buttons.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.subjects.SubjectsVM
import app.model.PickerSource
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CustomAvatarPickerDialog : BaseDialogFragment() {
    /**
     * Scoped to the host activity, so the choice reaches the same SubjectsVM instance that the
     * activity's other Koin lookups get.
     */
    private val subjectsVm: SubjectsVM by sharedViewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.info_message_title)
            .setTitle(getString(R.string.image_picker_message))
            .setPositiveButton(R.string.image_picker_source_camera) {
                subjectsVm.onImagePickerOption(PickerSource.CAMERA)
            }
            .setNegativeButton(R.string.image_picker_source_library) {
                subjectsVm.onImagePickerOption(PickerSource.GALLERY)
            }
            .create()
    }
}
