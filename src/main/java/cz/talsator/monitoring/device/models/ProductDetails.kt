/*
 * Holds SKU details from the billing library, split into one-time in-app products and
 * subscriptions.
 */
package cz.talsator.monitoring.device.models

import androidx.annotation.Keep
import com.android.billingclient.api.SkuDetails

@Keep
data class ProductDetails(

    val inApps: List<SkuDetails>,
    val subscriptions: List<SkuDetails>
)
