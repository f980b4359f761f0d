/*
 * Pairs a purchase identifier with the platform it was made on.
 */
package cz.talsator.monitoring.device.models

data class ForeignPurchase(
    val purchaseId: String,
    val foreignPurchasePlatform: ForeignPurchasePlatform
)
