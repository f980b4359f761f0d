/*
 * Pairs an InAppDetail with a billing Purchase so both travel as one value.
 */
package cz.talsator.monitoring.core.models

import com.android.billingclient.api.Purchase

data class InAppPurchaseResult(
    val inAppDetail: InAppDetail,
    val purchase: Purchase
)
