/*
 * Describes one subscription offer with its period, free-trial days, price, discount and favourite
 * flag, plus billing SkuDetails and JSON payloads.
 */
package cz.talsator.monitoring.core.models

import com.android.billingclient.api.SkuDetails
import cz.talsator.monitoring.device.models.ProductPlatform

/**
 * Updating its var fields changes equals and hashCode, because data classes compare every
 * constructor property.
 */
data class SubscriptionDetail(
    val sku: String,
    val period: SubscriptionPeriod,
    val freeTrialDays: Int,
    val currency: String,
    val price: String,
    val discount: Int,
    var isPurchased: Boolean,
    val isFavourite: Boolean,
    val skuDetails: SkuDetails,
    val productDetailsJson: String,
    val receiptDetailsJson: String,
    var productPlatform: ProductPlatform?,
    var isEnabled: Boolean
)
