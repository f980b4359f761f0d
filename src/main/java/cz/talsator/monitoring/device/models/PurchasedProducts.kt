/*
 * Groups billing-library purchases into separate in-app and subscription lists.
 */
package cz.talsator.monitoring.device.models

import com.android.billingclient.api.Purchase

data class PurchasedProducts(
    val inApps: List<Purchase>,
    val subscriptions: List<Purchase>,
)
