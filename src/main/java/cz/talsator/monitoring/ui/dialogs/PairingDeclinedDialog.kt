/*
 * Tells the user that pairing was declined, with an error animation. Confirming puts a new
 * PairingFragment into PairingActivity so pairing can start over.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.pairing.fragments.start.PairingFragment

class PairingDeclinedDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // If the host is not a PairingActivity, the as? cast yields null and no fragment is
        // replaced.
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.warning_title)
            .setTitle(R.string.error_pairing_declined_shared)
            .setAnimation(R.raw.anim_error)
            .setPositiveButton(R.string.confirm_button_title) {
                (activity as? PairingActivity)?.replaceFragment(PairingFragment())
            }
            .create()
    }
}
