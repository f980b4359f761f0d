/*
 * On a tap of the Christmas gift, logs "click_christmas_gift" and opens the full-screen billing
 * activity with the yearly Christmas sale type as its arguments.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import android.view.View
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity

class ChristmasGiftClickListener(private val fragment: HomeMainFragment) {
    fun onChristmasGiftClick(view: View) {
        fragment.logEvent("click_christmas_gift")
        fragment.startActivity(
            FullScreenBillingDialogActivity::class.java,
            FullScreenBillingDialogActivity.createArguments(FullScreenBillingDialogActivity.SaleType.YEARLY_SALE_CHRISTMAS)
        )
    }
}
