/*
 * Serves as the final confirmation; the positive button calls deleteAccount on the shared
 * AccountVM and then dismisses.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.access.AccountVM
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DeleteAccountVerifyDialog : BaseDialogFragment() {

    /**
     * Koin's sharedViewModel returns the activity-scoped instance, so the activity and other
     * fragments see the same AccountVM.
     */
    private val accountVm: AccountVM by sharedViewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setTitle(R.string.account_delete)
            .setMessage(R.string.account_delete_popup_verify)
            .setPositiveButton("4") {
                accountVm.deleteAccount()
            }
            .setNegativeButton("3")
            .setNeutralText("6")
            .create()
    }
}
