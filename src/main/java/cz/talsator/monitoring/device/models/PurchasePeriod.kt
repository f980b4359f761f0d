/*
 * Maps purchase periods to duration codes. stringToEnum turns a code back into an entry, for
 * example "P1M" into PURCHASE_PERIOD_MONTHLY.
 */
package cz.talsator.monitoring.device.models

import androidx.annotation.Keep

/**
 * Right period of purchase
 *
 */
@Keep
enum class PurchasePeriod (val value: String) {

    PURCHASE_PERIOD_WEEKLY("P1W"),
    PURCHASE_PERIOD_MONTHLY("P1M"),
    PURCHASE_PERIOD_QUARTERLY("?"),
    PURCHASE_PERIOD_SEMESTRAL("?"),
    PURCHASE_PERIOD_YEARLY("P1Y"),
    PURCHASE_PERIOD_ANNUAL("?"),
    PURCHASE_PERIOD_LIFETIME("P100Y"),
    CUSTOMIZABLE_PREMIUM_PERIOD("?"),
    UNKNOWN("?");

    companion object {
        fun stringToEnum(period: String?): PurchasePeriod {
            return period?.let {
                // The search runs in declaration order, so a value shared by several entries
                // matches the earliest one, and unmatched input yields UNKNOWN.
                values().toSet().firstOrNull { it.value == period } ?: UNKNOWN
            } ?: UNKNOWN
        }
    }
}
