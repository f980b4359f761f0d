/*
 * Shows an error dialog with an error animation when the device is not in a group. Its one button
 * opens PairingActivity so the user can pair again.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity

class NoGroupErrorDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.warning_title)
            .setTitle(R.string.error_device_not_in_group_shared)
            .setAnimation(R.raw.anim_error)
            .setPositiveButton(R.string.confirm_button_title) {
                // Starts PairingActivity through the project's extension that takes only the
                // class, so no extras are passed.
                startActivity(PairingActivity::class.java)
            }
            .create()
    }
}
