// Stand-in for Google Play Billing 4 (com.android.billingclient.api): the real library talks to the Play
// Store, which is not here. Only the members the app calls. It answers as a store where nothing has been
// bought: no purchases, details made up for every product id asked for, and a purchase flow that ends as
// a user cancel. Only a test's own call (BillingClient.putTestPurchase) puts a purchase into it; a flow
// for a sku that a test has put answers OK with that purchase. Calls answer at once on the caller's thread.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONObject

class BillingResult(val responseCode: Int, val debugMessage: String = "") {
    override fun toString() = "Response Code: $responseCode, Debug Message: $debugMessage"
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, details: List<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus = listOf<String>()
        private var type = ""
        fun setSkusList(skusList: List<String>) = apply { skus = ArrayList(skusList) }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails, val subscriptionUpdateParams: SubscriptionUpdateParams?) {
    class Builder internal constructor() {
        private var details: SkuDetails? = null
        private var update: SubscriptionUpdateParams? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { details = skuDetails }
        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams) = apply { update = params }
        fun build() = BillingFlowParams(checkNotNull(details) { "SkuDetails must be set" }, update)
    }

    class SubscriptionUpdateParams private constructor(val oldSkuPurchaseToken: String, val replaceSkusProrationMode: Int) {
        class Builder internal constructor() {
            private var token = ""
            private var mode = 0
            fun setOldSkuPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
            fun setReplaceSkusProrationMode(prorationMode: Int) = apply { mode = prorationMode }
            fun build() = SubscriptionUpdateParams(token, mode)
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    annotation class ProrationMode {
        companion object {
            const val IMMEDIATE_WITH_TIME_PRORATION = 1
        }
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    annotation class SkuType {
        companion object {
            const val INAPP = "inapp"
            const val SUBS = "subs"
        }
    }

    annotation class BillingResponseCode {
        companion object {
            const val OK = 0
            const val USER_CANCELED = 1
            const val ITEM_ALREADY_OWNED = 7
        }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        /**
         * Ignored here: Play Billing 4's build() throws unless this was called, while this stub
         * builds either way.
         */
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(checkNotNull(listener) { "Please provide a valid listener for purchases updates." })
    }

    /**
     * Setup always succeeds with OK, and nothing here ever calls onBillingServiceDisconnected.
     */
    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(OK)

    /** Details for each id asked for; a subscription's period comes from its id (week, year, else month). */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        listener.onSkuDetailsResponse(OK, params.skusList.map { id ->
            val period = if (params.skuType != SkuType.SUBS) "" else when {
                id.contains("week", true) -> "P1W"
                id.contains("year", true) || id.contains("annual", true) -> "P1Y"
                else -> "P1M"
            }
            // Prices are fixed per period rather than set in the Play Console: P1M is 4_990_000
            // micros, formatted as €4.99 (4, then 499 % 100 = 99); an in-app id has an empty
            // period and gets 59_990_000, €59.99.
            val micros = mapOf("P1W" to 1_990_000L, "P1M" to 4_990_000L, "P1Y" to 29_990_000L)[period] ?: 59_990_000L
            SkuDetails(JSONObject().put("productId", id).put("type", params.skuType).put("title", id)
                .put("description", "").put("price", "€%d.%02d".format(micros / 1_000_000, micros / 10_000 % 100))
                .put("price_amount_micros", micros).put("price_currency_code", "EUR")
                .put("subscriptionPeriod", period).put("freeTrialPeriod", "").toString())
        })
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(OK, synchronized(owned) { owned.filter { it.first == skuType }.map { it.second } })

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        synchronized(owned) {
            owned.replaceAll { (type, p) ->
                type to if (p.purchaseToken != params.purchaseToken) p
                else Purchase(JSONObject(p.originalJson).put("acknowledged", true).toString(), p.signature)
            }
        }
        listener.onAcknowledgePurchaseResponse(OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        synchronized(owned) { owned.removeAll { it.second.purchaseToken == params.purchaseToken } }
        listener.onConsumeResponse(OK, params.purchaseToken)
    }

    /**
     * No purchase screen opens and the activity is unused; for an owned, unconsumed in-app sku the
     * real store answers ITEM_ALREADY_OWNED instead.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val bought = synchronized(owned) { owned.map { it.second }.firstOrNull { params.skuDetails.sku in it.skus } }
        if (bought != null) listener.onPurchasesUpdated(OK, mutableListOf(bought))
        else listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "No purchase in the stand-in store"), null)
        return OK
    }

    companion object {
        private val OK = BillingResult(BillingResponseCode.OK)
        private val owned = mutableListOf<Pair<String, Purchase>>()

        /**
         * The context is ignored and no store connection is made from it.
         */
        @JvmStatic fun newBuilder(context: Context) = Builder()

        /** Test hook: the store owns [purchase] of [skuType] from now on. */
        @JvmStatic fun putTestPurchase(skuType: String, purchase: Purchase) = synchronized(owned) { owned.add(skuType to purchase) }

        /** Test hook: the store owns nothing again. */
        @JvmStatic fun clearTestPurchases() = synchronized(owned) { owned.clear() }
    }
}
