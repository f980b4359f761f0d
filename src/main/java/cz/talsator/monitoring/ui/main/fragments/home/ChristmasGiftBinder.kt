/*
 * Shows or hides the Christmas gift view on the home binding, depending on the flag passed in.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import android.view.View
import cz.talsator.monitoring.extensions.setSafeClickListener
import viewbinding.DebugHomeBinding

class ChristmasGiftBinder(
    private val show: Boolean,
    private val fragment: HomeMainFragment,
) {
    fun applyChristmasGift(binds: DebugHomeBinding) {
        binds.apply {
            // The click listener is attached only when the gift is shown, because a GONE view
            // takes no taps anyway.
            if (show) {
                christmasGift.setSafeClickListener(ChristmasGiftClickListener(fragment)::onChristmasGiftClick)
            }
            christmasGift.visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
