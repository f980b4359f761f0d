/*
 * Holds one in-app product's billing SkuDetails, price, JSON payloads and purchase state;
 * isPurchased, productPlatform and isEnabled stay mutable after creation.
 */
package cz.talsator.monitoring.core.models

import com.android.billingclient.api.SkuDetails
import cz.talsator.monitoring.device.models.ProductPlatform

data class InAppDetail(
    val sku: String,
    val currency: String,
    val price: String,
    var isPurchased: Boolean,
    val skuDetails: SkuDetails,
    val originalJson: String,
    val receiptDetailsJson: String,
    var productPlatform: ProductPlatform?,
    var isEnabled: Boolean
)
