/*
 * Wraps the callback-based Google Play Billing client in suspend functions that return Success or
 * Failure results. connect must succeed before the other calls, and it sets a ready flag so that
 * repeated calls skip setup. Queries for products and purchases run the INAPP type first and then
 * SUBS, and stop at the first failure. Purchase flows are different: they store their continuation
 * in pendingPurchase, start the UI flow on the main dispatcher, and finish later when Play calls
 * onPurchasesUpdated. Acknowledgement and SKU-detail lookups pass the continuation to separate
 * listener classes.
 */
package billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.exceptions.EmptyPurchaseException
import cz.talsator.monitoring.device.exceptions.GeneralPurchaseErrorException
import cz.talsator.monitoring.device.exceptions.PurchaseAlreadyOwnedException
import cz.talsator.monitoring.device.exceptions.PurchaseCancelledException
import cz.talsator.monitoring.device.models.ActualPurchase
import cz.talsator.monitoring.device.models.ProductDetails
import cz.talsator.monitoring.device.models.PurchasedProducts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

/**
 * This instance is also the client's PurchasesUpdatedListener, so every purchase result from Play
 * comes back through onPurchasesUpdated on this object.
 */
class BillingManager(context: Context) : BillingClient2, PurchasesUpdatedListener {

    private val billingClient: BillingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases().setListener(this).build()

    /**
     * This is set to true only after a setup callback returns OK, and connect reads it to skip
     * reconnecting.
     */
    private var ready = false

    /**
     * This is the continuation of the most recent launched purchase flow. Each new flow overwrites
     * it, so a late callback resumes whichever flow was started last.
     */
    private var pendingPurchase: ActualPurchase? = null

    private suspend fun queryPurchases(
            @BillingClient.SkuType skuType: String,
            coroutineScope: CoroutineScope
    ): Result<List<Purchase>, Exception> {

        // The suspending queryPurchasesAsync extension runs in a coroutine launched in the
        // caller's scope, and its outcome is handed back through this outer continuation.
        return suspendCoroutine { continuation ->
            coroutineScope.launch {
                val result = mutableListOf<Purchase>()

                // Query purchases of the given type.
                val purchases = billingClient.queryPurchasesAsync(skuType)

                val responseCode = purchases.billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only purchases in the PURCHASED state are kept. For example, a list holding
                    // one PENDING and one PURCHASED item gives a result with only the second item.
                    purchases.purchasesList.forEach { purchase ->
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            result.add(purchase)
                        }
                    }

                    continuation.resume(Success(result.toList()))
                } else {
                    val exception = Exception(
                            "Check $skuType response code is $responseCode."
                    )

                    Timber.e(exception)

                    continuation.resume(Failure(exception))
                }
            }
        }
    }

    private suspend fun querySkuDetails(
            skinIds: List<String>,
            @BillingClient.SkuType skuType: String
    ): Result<List<SkuDetails>, Exception> {

        // An empty ID list resumes at once with an empty list and makes no library call. Otherwise
        // SkuDetailsListener resumes the continuation when the response arrives.
        return suspendCoroutine { continuation ->
            // If there is no SKUs to add, no need to load them.
            if (skinIds.isEmpty()) {
                Timber.d("There are no $skuType to be loaded.")
                continuation.resume(Success(listOf()))
            } else {

                // Specify the SKU type of loading products.
                val billingParams = SkuDetailsParams.newBuilder()
                        .setSkusList(skinIds)
                        .setType(skuType)
                        .build()

                // Load products.
                billingClient.querySkuDetailsAsync(
                        billingParams,
                        SkuDetailsListener(skuType, continuation)
                )
            }
        }
    }

    override suspend fun acknowledgePurchase(purchase: Purchase): Result<String, Exception> {
        return suspendCoroutine { continuation ->
            Timber.tag("AckSub").d("Processing subscription acknowledgement: $purchase")

            // Acknowledge the purchase only if it is not yet acknowledged
            if (purchase.isAcknowledged) {
                Timber.tag("AckSub").d("Subscription is already acknowledged")
                // An already acknowledged purchase returns its original JSON unchanged and makes
                // no library call, so repeated calls are harmless.
                continuation.resume(Success(purchase.originalJson))
                return@suspendCoroutine
            }

            Timber.tag("AckSub").d("Purchase token: ${purchase.purchaseToken}")
            val acknowledgeParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            // The acknowledge call returns immediately, and AcknowledgeListener later resumes this
            // continuation with the rewritten JSON or a Failure.
            billingClient.acknowledgePurchase(acknowledgeParams, AcknowledgeListener(purchase, continuation))
        }
    }

    override suspend fun connect(): Result<Unit, Exception> {

        return suspendCoroutine { continuation ->
            Timber.d("Setting up billing client.")
            // If billing service is already setup, there is no need to setup it again.
            if (ready) {
                Timber.d("Billing service is already set up.")
                // Once ready is true, later calls return Success without contacting the service
                // again.
                continuation.resume(Success(Unit))
                return@suspendCoroutine
            }

            Timber.d("Setting up the billing service.")
            billingClient.startConnection(object : BillingClientStateListener {

                // This only logs a message: it neither resumes the continuation nor resets ready.
                override fun onBillingServiceDisconnected() {
                    Timber.e("Billing service setup disconnected.")
                }

                override fun onBillingSetupFinished(result: BillingResult) {
                    val responseCode = result.responseCode

                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready.
                        Timber.d("Billing setup successfully finished.")

                        // ready is set before the resume, so a connect call that follows the
                        // resumed caller already sees the client as set up.
                        ready = true
                        continuation.resume(Success(Unit))
                    } else {
                        val errorMessage = result.debugMessage
                        Timber.e("Billing setup $errorMessage and code: $responseCode")

                        // Return error
                        continuation.resume(Failure(Exception(errorMessage)))
                    }
                }
            })
        }
    }

    /**
     * The two queries run one after the other, and a Failure from the INAPP query returns at once,
     * so subscriptions are then never queried.
     */
    override suspend fun queryPurchasedProducts(coroutineScope: CoroutineScope): Result<PurchasedProducts, Exception> {
        Timber.d("Loading details about already purchased items.")

        val purchasedInApps = when (val result = queryPurchases(BillingClient.SkuType.INAPP, coroutineScope)) {
            is Success -> result.value
            is Failure -> return result
        }

        Timber.d("Already purchased in apps: $purchasedInApps")

        val purchasedSubscriptions = when (val result = queryPurchases(BillingClient.SkuType.SUBS, coroutineScope)) {
            is Success -> result.value
            is Failure -> return result
        }

        Timber.d("Already purchased subscriptions: $purchasedSubscriptions")

        return Success(PurchasedProducts(purchasedInApps, purchasedSubscriptions))
    }


    /**
     * The returned Result does not come from launchBillingFlow. It arrives when Play calls
     * onPurchasesUpdated and that method resumes the continuation stored in pendingPurchase.
     */
    override suspend fun launchSubscriptionFlow(
            activity: Activity,
            skuDetails: SkuDetails,
            currentPurchase: Purchase?,
            coroutineScope: CoroutineScope
    ): Result<Purchase, Exception> {

        return suspendCoroutine { continuation ->
            Timber.d("Performing subscription purchase: $skuDetails")

            // Store pending purchase to be able to handle an error
            pendingPurchase = ActualPurchase(skuDetails, continuation)

            // Create purchase params
            // If currentPurchase is null, means it's first subscription purchase
            val billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)

            // Only the first SKU of the current purchase is compared. With no current purchase,
            // currentSku is null.
            val currentSku = currentPurchase?.skus?.firstOrNull()
            val newSku = skuDetails.sku
            // For example, with current SKU "a" and new SKU "b", isUpgrade is false and update
            // params are added. With "a" and "a", it is true and a plain purchase flow starts.
            val isUpgrade = newSku == currentSku

            // When an existing subscription is replaced by a different SKU, the old purchase token
            // is passed with IMMEDIATE_WITH_TIME_PRORATION, so the change takes effect immediately
            // with prorated time.
            if (currentPurchase != null && !isUpgrade) {
                billingParams.setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(currentPurchase.purchaseToken)
                                .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                                .build()
                )
            }

            // Run the flow
            coroutineScope.launch(Dispatchers.Main) {
                // This is dispatched to Dispatchers.Main so that the billing UI starts on the main
                // thread, whatever thread the caller suspends on. The BillingResult returned here
                // is not inspected.
                billingClient.launchBillingFlow(activity, billingParams.build())
            }
        }
    }

    override suspend fun launchInAppFlow(
            activity: Activity,
            skuDetails: SkuDetails,
            coroutineScope: CoroutineScope
    ): Result<Purchase, Exception> {

        // This works like the subscription flow, but there are no update parameters, and the
        // result again arrives through onPurchasesUpdated.
        return suspendCoroutine { continuation ->
            Timber.d("Performing inApp purchase: $skuDetails")

            // Store pending purchase to be able to handle an error
            pendingPurchase = ActualPurchase(skuDetails, continuation)

            val billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)

            // Run the flow
            coroutineScope.launch(Dispatchers.Main) {
                billingClient.launchBillingFlow(activity, billingParams.build())
            }
        }
    }

    override suspend fun queryProductDetails(
            inAppIds: List<String>,
            subscriptionIds: List<String>
    ): Result<ProductDetails, Exception> {

        Timber.d("Loading billing details for inapps: $inAppIds")
        // The SKU-detail queries follow the same order as purchase queries: INAPP first, then
        // SUBS, and any Failure returns immediately.
        val inAppDetails = when (val result = querySkuDetails(inAppIds, BillingClient.SkuType.INAPP)) {
            is Success -> result.value
            is Failure -> return result
        }
        Timber.d("In app details: $inAppDetails")

        Timber.d("Loading billing details for subs: $subscriptionIds")
        val subscriptionDetails = when (val result = querySkuDetails(subscriptionIds, BillingClient.SkuType.SUBS)) {
            is Success -> result.value
            is Failure -> return result
        }
        Timber.d("Subscription details: $subscriptionDetails")

        return Success(ProductDetails(inAppDetails, subscriptionDetails))
    }


    // PurchasesUpdatedListener
    // PurchasesUpdatedListener is purchases callback from Google Play
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Timber.tag("PurchaseUpdate").d("Purchases updated result: $billingResult")

        try {
            val responseCode = billingResult.responseCode

            Timber.tag("PurchaseUpdate").d("Purchases updated responseCode: $responseCode")

            // An OK response with a null list fails this check and falls through to the else
            // branch, where OK matches no case and becomes GeneralPurchaseErrorException.
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

                Timber.tag("PurchaseUpdate").d("Updated purchases: $purchases")

                // Find first correct purchase
                val purchase = purchases.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }

                // No successful purchase found
                if (purchase == null) {
                    // A non-empty list in which no item is in the PURCHASED state, for example
                    // only PENDING items, also ends up here.
                    Timber.e("Purchases are empty or not purchased.")
                    // Every resume uses safe calls, so a callback that arrives while no flow is
                    // pending is only logged.
                    pendingPurchase?.continuation?.resume(Failure(EmptyPurchaseException()))
                    return
                }

                Timber.tag("PurchaseUpdate").d("First purchased item: $purchase")

                // Return purchase
                pendingPurchase?.continuation?.resume(Success(purchase))
            } else {
                // Cancellation and already-owned responses are mapped to their own exception types
                // so that callers can tell them apart from other errors. Any other code is wrapped
                // together with its numeric value.
                when (responseCode) {
                    BillingClient.BillingResponseCode.USER_CANCELED -> {
                        Timber.e("Purchase has been canceled.")
                        pendingPurchase?.continuation?.resume(Failure(PurchaseCancelledException()))
                    }

                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        Timber.e("Purchase already owned.")
                        pendingPurchase?.continuation?.resume(Failure(PurchaseAlreadyOwnedException()))
                    }

                    else -> {
                        Timber.e("Error response code: $responseCode")
                        pendingPurchase?.continuation?.resume(Failure(GeneralPurchaseErrorException(responseCode)))
                    }
                }


            }
        } catch (e: IllegalStateException) {
            // Resuming the same continuation twice throws IllegalStateException. This can happen
            // when Play reports again for a flow that has already been answered, and the exception
            // is caught here and logged.
            Timber.e("Coroutine continuation already resumed: $e")
        }
    }

    override suspend fun consumePurchase(
            purchase: Purchase,
            coroutineScope: CoroutineScope
    ): Result<Purchase, Exception> {
        // The consume call is the suspending extension from the library, so it runs in a coroutine
        // launched in the caller's scope. On success it returns the same purchase object that was
        // passed in.
        return suspendCoroutine { continuation ->
            Timber.d("Consuming purchase ${purchase.skus}")

            coroutineScope.launch {
                val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                val purchaseResult = billingClient.consumePurchase(consumeParams)

                val result = purchaseResult.billingResult


                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    Timber.d("Purchase $purchase has been successfully consumed")
                    continuation.resume(Success(purchase))
                } else {
                    Timber.e("Purchase $purchase has not been successfully consumed")

                    continuation.resume(Failure(Exception(result.debugMessage)))
                }
            }
        }
    }
}
