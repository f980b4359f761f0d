/*
 * Pairs a SubscriptionDetail with a billing Purchase so both travel as one value.
 */
package cz.talsator.monitoring.core.models

import com.android.billingclient.api.Purchase

data class SubscriptionPurchaseResult(
    val subscriptionDetail: SubscriptionDetail,
    val purchase: Purchase
)
