/*
 * Shows an error dialog with a warning animation, telling the user they are outside the hotel. Its
 * confirm button triggers the activity's back action.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R

class UserLocationErrorDialog : BaseDialogFragment()  {

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.warning_title)
            .setTitle(R.string.holidays_error_out_of_hotel)
            .setAnimation(R.raw.anim_error)
            .setPositiveButton(R.string.confirm_button_title) { activity?.onBackPressed() }
            .create()
    }
}
