/*
 * Pairs a product id with an optional period string.
 */
package cz.talsator.monitoring.device.models

data class PurchasePlatform(
    val id: String,
    val period: String?,
)
