/*
 * Serves as the first of two confirmation steps for deleting the account. Confirming opens
 * DeleteAccountVerifyDialog through the hosting BaseActivity, and then the builder's listener
 * dismisses this dialog.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.showDialogOnce
import cz.talsator.monitoring.ui.BaseActivity

class DeleteAccountDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // Because of the safe cast, a host that is not a BaseActivity gets no second step, and
        // confirming only closes this dialog.
        return CustomDialogBuilder(requireContext())
            .setTitle(R.string.account_delete)
            .setMessage(R.string.account_delete_popup_info)
            .setPositiveButton(R.string.yes_button_title) {
                (requireActivity() as? BaseActivity<*>)?.let { mActivity ->
                    mActivity.showDialogOnce(DeleteAccountVerifyDialog())
                }
            }
            .setNegativeButton(R.string.no_button_title)
            .create()
    }
}
