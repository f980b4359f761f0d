/*
 * Asks the user to confirm logging out. On yes, it records a "log_out" event and then calls logOut
 * on the account view model that it shares with the host activity; the no button has no action
 * attached.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.access.AccountVM
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LogoutDialog : BaseDialogFragment() {

    private val accountViewModel: AccountVM by sharedViewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?) : AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.logout_button)
            .setTitle(R.string.logout_alert_title)
            .setPositiveButton(R.string.yes_button_title) {
                logEvent("log_out")
                accountViewModel.logOut()
            }
            .setNegativeButton(R.string.no_button_title)
            .create()
    }
}
