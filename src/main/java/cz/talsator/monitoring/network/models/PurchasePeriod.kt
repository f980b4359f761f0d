/*
 * Purchase period options, ranging from weekly up to lifetime, plus a customizable premium period.
 */
package cz.talsator.monitoring.network.models

enum class PurchasePeriod {
    PURCHASE_PERIOD_WEEKLY,
    PURCHASE_PERIOD_MONTHLY,
    PURCHASE_PERIOD_QUARTERLY,
    PURCHASE_PERIOD_SEMESTRAL,
    PURCHASE_PERIOD_ANNUAL,
    PURCHASE_PERIOD_LIFETIME,
    CUSTOMIZABLE_PREMIUM_PERIOD
}
