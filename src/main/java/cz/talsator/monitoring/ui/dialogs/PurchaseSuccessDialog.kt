/*
 * Reports a finished purchase with a success animation. The title depends on whether the user is
 * registered. The screen type passed in decides what confirming does: from the sale screen it
 * opens MainActivity, and from billing it adds nothing to the button's own handling.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.main.MainActivity

class PurchaseSuccessDialog: BaseDialogFragment {

    enum class PurchaseScreenType {
        SALE, BILLING
    }

    private companion object {}

    constructor(): super()

    /**
     * Both values go into arguments. The enum is stored as a Serializable, which is why it is read
     * back with getSerializable.
     */
    constructor(isUserRegistered: Boolean, purchaseScreenType: PurchaseScreenType): super() {
        arguments = bundleOf(
            "user_registered" to isUserRegistered,
            "purchase_screen_type" to purchaseScreenType
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val isUserRegistered = arguments?.getBoolean("user_registered") ?: false
        // Without arguments, both reads fall back: the user counts as not registered, and the
        // screen type is null, which the when below treats like BILLING.
        val screenType = arguments?.getSerializable("purchase_screen_type") as? PurchaseScreenType

        val titleRes = if (isUserRegistered) {
            R.string.success_purchase_as_registered_shared
        } else {
            R.string.success_purchase_as_anonymous_shared
        }
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.done)
            .setTitle(titleRes)
            .setAnimation(R.raw.anim_success)
            .setPositiveButton(R.string.confirm_button_title) {
                when (screenType) {
                    PurchaseScreenType.SALE -> {
                        startActivity(MainActivity::class.java)
                    }
                    else -> Unit
                }
            }
            .create()
    }
}
