/*
 * Lists the five benefits shown on the billing screens, each pairing a drawable with a title
 * string, and maps a list position to one of them so an adapter can bind rows by index.
 */
package cz.talsator.monitoring.ui.billing.fragments.benefits

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import cz.talsator.annie3.R

enum class BenefitItem(@DrawableRes val iconRes: Int, @StringRes val titleRes: Int) {
    LIVE_STREAM_VIDEO(R.drawable.benefit_live_stream_video, R.string.basket_payment_purpose_video),
    UNLIMITED_REACH(R.drawable.benefit_unlimited_reach, R.string.basket_payment_purpose_5g),
    NIGHT_VISION(R.drawable.benefit_night_vision, R.string.basket_payment_purpose_nightvision),
    NONSTOP_SUPPORT(R.drawable.benefit_nonstop_support, R.string.basket_payment_purpose_support),
    SMART_NOTIFICATIONS(
        R.drawable.benefit_smart_notifications,
        R.string.basket_payment_purpose_notifications
    );

    companion object {
        /**
         * Positions 0 to 4 follow declaration order; any other value, such as -1 or 5, falls back
         * to LIVE_STREAM_VIDEO instead of failing.
         */
        fun fromPosition(position: Int): BenefitItem {
            return when (position) {
                0 -> LIVE_STREAM_VIDEO
                1 -> UNLIMITED_REACH
                2 -> NIGHT_VISION
                3 -> NONSTOP_SUPPORT
                4 -> SMART_NOTIFICATIONS
                else -> LIVE_STREAM_VIDEO
            }
        }
    }
}
