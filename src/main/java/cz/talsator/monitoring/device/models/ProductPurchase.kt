/*
 * Identifies one purchase by its id and store platform. The period may be null.
 */
package cz.talsator.monitoring.device.models

import androidx.annotation.Keep

@Keep
data class ProductPurchase(

    val purchaseId: String,
    val platform: ProductPlatform,
    val period: PurchasePeriod?
)
