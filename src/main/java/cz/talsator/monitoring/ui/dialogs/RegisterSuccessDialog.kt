/*
 * Shows a success dialog after registration whose confirm button opens one of two screens. The
 * choice comes from a boolean fragment argument: a full-screen yearly sale offer when it is true,
 * or the main screen otherwise.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.main.MainActivity

class RegisterSuccessDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // A missing show_sale_screen argument counts as false, so callers that pass no arguments
        // always go to the main screen.
        val showSaleScreen = getArgumentOr("show_sale_screen", false)
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.success_register_dialog_title_shared)
            .setTitle(R.string.success_register_dialog_message_shared)
            .setAnimation(R.raw.anim_success)
            .setPositiveButton(R.string.confirm_button_title) {
                // The flag is read once when the dialog is built, so the button uses the value
                // captured here.
                if (showSaleScreen) {
                    startActivity(FullScreenBillingDialogActivity::class.java, FullScreenBillingDialogActivity.createArguments(
                            FullScreenBillingDialogActivity.SaleType.YEARLY_SALE,
                        )
                    )
                } else {
                    startActivity(MainActivity::class.java)
                }
            }
            .hideCloseButton()
            .create()
    }

}
