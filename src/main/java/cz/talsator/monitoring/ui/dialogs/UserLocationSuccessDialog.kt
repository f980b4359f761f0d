/*
 * Shows a success dialog with a done message and a success animation after a location check. Its
 * confirm button triggers the activity's back action.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R

class UserLocationSuccessDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.done)
            .setTitle(R.string.holidays_success_message)
            .setAnimation(R.raw.anim_success)
            .setPositiveButton(R.string.confirm_button_title) { activity?.onBackPressed() }
            .create()
    }
}
