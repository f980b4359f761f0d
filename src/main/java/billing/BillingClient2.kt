/*
 * Declares the store-level operations PlayBillingRepository is built on, using Play Billing's
 * SkuDetails and Purchase types. connect is declared as its own step, and the query, launch,
 * acknowledge and consume calls each report failure as an Exception through Result.
 */
package billing

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.ProductDetails
import cz.talsator.monitoring.device.models.PurchasedProducts
import kotlinx.coroutines.CoroutineScope

/**
 * The store client that PlayBillingRepository works through; BillingManager implements it over Play
 * Billing.
 */
interface BillingClient2 {
    suspend fun connect(): Result<Unit, Exception>

    suspend fun queryPurchasedProducts(coroutineScope: CoroutineScope): Result<PurchasedProducts, Exception>

    suspend fun queryProductDetails(inAppIds: List<String>, subscriptionIds: List<String>): Result<ProductDetails, Exception>

    /**
     * currentPurchase is nullable, so a subscription flow can be launched with or without an
     * existing Purchase to replace.
     */
    suspend fun launchSubscriptionFlow(
            activity: Activity,
            skuDetails: SkuDetails,
            currentPurchase: Purchase?,
            coroutineScope: CoroutineScope
    ): Result<Purchase, Exception>

    suspend fun launchInAppFlow(activity: Activity, skuDetails: SkuDetails, coroutineScope: CoroutineScope): Result<Purchase, Exception>

    suspend fun acknowledgePurchase(purchase: Purchase): Result<String, Exception>

    suspend fun consumePurchase(purchase: Purchase, coroutineScope: CoroutineScope): Result<Purchase, Exception>
}
