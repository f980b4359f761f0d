/*
 * Declares the billing contract callers use for the product catalog, subscription and in-app
 * purchases, acknowledgement, consumption and foreign purchases. Each suspend operation returns
 * the project's Result with Exception as its failure type. BillingRepositoryDefinition binds it to
 * a PlayBillingRepository built from BillingClient2, DeviceConfig, NetworkClient and
 * WorkScheduler.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.Purchase
import cz.talsator.monitoring.core.models.BillingDetails
import cz.talsator.monitoring.core.models.InAppDetail
import cz.talsator.monitoring.core.models.InAppPurchaseResult
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.ProductPlatform
import cz.talsator.monitoring.device.models.UserLocation
import kotlinx.coroutines.CoroutineScope

/**
 * Purchases and the product catalog; PlayBillingRepository implements it over the store and the
 * backend.
 */
interface BillingRepository {
    suspend fun queryProductCatalog(scope: CoroutineScope): Result<BillingDetails, Exception>

    /**
     * Takes an Activity because the Play purchase flow is launched from one;
     * BillingClient2.launchSubscriptionFlow takes one as well.
     */
    suspend fun purchaseSubscription(
        activity: Activity,
        subscriptionDetail: SubscriptionDetail,
        scope: CoroutineScope,
    ): Result<SubscriptionPurchaseResult, Exception>

    suspend fun purchaseInApp(
        activity: Activity,
        inAppDetail: InAppDetail,
        coroutineScope: CoroutineScope,
    ): Result<InAppPurchaseResult, Exception>

    suspend fun acknowledgePurchase(purchase: Purchase): Result<String, Exception>

    suspend fun syncPurchases(): Result<Unit, Exception>

    suspend fun queryPurchasedSubscription(scope: CoroutineScope): Result<SubscriptionDetail, Exception>

    suspend fun querySubscriptionDetails(subscriptionId: String): Result<SubscriptionDetail, Exception>

    suspend fun verifyHotelLocation(hotelId: String, location: UserLocation): Result<Unit, Exception>

    /**
     * Takes only a scope, so the caller does not choose which purchase is consumed; the consumed
     * Purchase comes back on success.
     */
    suspend fun consumePurchase(coroutineScope: CoroutineScope): Result<Purchase, Exception>

    suspend fun mapForeignPurchase(originalJson: String, platform: ProductPlatform): Result<String, Exception>

    fun resetConfig()

    /**
     * Not suspending, so it can be called outside a coroutine; the answer is a plain Boolean with
     * no error case.
     */
    fun isProductPurchased(productId: String): Boolean

    suspend fun createSubscription(originalJson: String): Result<Unit, Exception>
}
