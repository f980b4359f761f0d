/*
 * Offers a choice after the plus button: the positive button opens SubjectsActivity in NEW_SUBJECT
 * mode and the negative button opens PairingActivity as PRODUCER. Each button and a cancellation
 * log their own analytics event, so the three outcomes can be told apart.
 */
package cz.talsator.monitoring.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.subjects.SubjectsActivity

class NewDeviceOrSubjectDialog: BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?) : AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.add_new_device)
            .setTitle(R.string.button_plus_subtitle)
            .setPositiveButton(R.string.add_new_subject_clone) {
                logEvent("click_plus_add_child")
                // The subjects screen gets its mode through arguments built by its own
                // createSubjectsArgs.
                startActivity(SubjectsActivity::class.java,
                    SubjectsActivity.createSubjectsArgs(SubjectsActivity.SubjectsType.NEW_SUBJECT))
            }
            .setNegativeButton(R.string.button_add_device) {
                logEvent("click_plus_add_device")
                // The true flag is passed through to PairingActivity.createBundle together with the
                // PRODUCER type.
                startActivity(PairingActivity::class.java,
                    PairingActivity.createBundle(PairingActivity.PairingFragmentType.PRODUCER, true))
            }.create()
    }

    /**
     * Runs when the dialog is cancelled rather than answered through one of the buttons, so
     * cancelling is logged separately; calling super first keeps the base cancel handling.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        logEvent("click_plus_cancel")
    }
}
