// Stand-in for the Play Billing ktx suspend functions (billing-ktx 4), over the BillingClient stand-in.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult = suspendCoroutine { c ->
    queryPurchasesAsync(skuType) { result, purchases -> c.resume(PurchasesResult(result, purchases)) }
}

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult = suspendCoroutine { c ->
    consumeAsync(params) { result, token -> c.resume(ConsumeResult(result, token)) }
}
