/*
 * Shows a login success message with an animation and a single confirm button. Confirming opens
 * either the full-screen billing screen with the yearly sale or the main activity, depending on a
 * flag kept in the fragment arguments. hideCloseButton is called before create.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.main.MainActivity

class LoginSuccessDialog() : BaseDialogFragment() {

    /**
     * The flag is stored in the arguments so it survives recreation; the empty constructor leaves
     * it unset, and the read below then falls back to false, which leads to MainActivity.
     */
    constructor(showSaleScreen: Boolean) : this() {
        arguments = bundleOf("show_sale_screen" to showSaleScreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) : AlertDialog {
        val showSaleScreen: Boolean = getArgumentOr("show_sale_screen", false)

        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.success_login_dialog_title_shared)
            .setTitle(R.string.success_login_dialog_message_shared)
            .setAnimation(R.raw.anim_success)
            .setPositiveButton(R.string.confirm_button_title) {
                if(showSaleScreen) {
                    // The sale type is handed over as activity arguments built by the billing
                    // activity's own createArguments.
                    this.startActivity(FullScreenBillingDialogActivity::class.java,
                        FullScreenBillingDialogActivity.createArguments(FullScreenBillingDialogActivity.SaleType.YEARLY_SALE))
                } else {
                    this.startActivity(MainActivity::class.java)
                }
            }
            .hideCloseButton()
            .create()
    }
}
