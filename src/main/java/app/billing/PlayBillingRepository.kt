/*
 * Wraps a Play billing client, device config, network client and work scheduler behind the
 * BillingRepository operations. Store-side operations first connect, then query owned purchases
 * and/or product details, and each step's failure ends the call early through getOrElse.
 * Subscription purchases enqueue acknowledgement work on success, while in-app purchases send the
 * purchase JSON to the network before reporting success. Config supplies the catalog product ids
 * and the foreign-purchase tables used for id mapping and lifetime checks. No state is kept beyond
 * the injected collaborators.
 */
package app.billing

import android.app.Activity
import app.monitoring.mapping.parseInAppDetails
import app.work.WorkScheduler
import billing.BillingClient2
import com.android.billingclient.api.Purchase
import cz.talsator.monitoring.core.mappers.toPurchasedSubscriptions
import cz.talsator.monitoring.core.mappers.toSubscriptionDetails
import cz.talsator.monitoring.core.models.BillingDetails
import cz.talsator.monitoring.core.models.InAppDetail
import cz.talsator.monitoring.core.models.InAppPurchaseResult
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.getOrElse
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.config.DeviceConfig
import cz.talsator.monitoring.device.models.ProductPlatform
import cz.talsator.monitoring.device.models.PurchasePeriod
import cz.talsator.monitoring.device.models.PurchasePlatform
import cz.talsator.monitoring.device.models.UserLocation
import cz.talsator.monitoring.network.NetworkClient
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

class PlayBillingRepository(
    private val billing: BillingClient2,
    private val config: DeviceConfig,
    private val network: NetworkClient,
    private val work: WorkScheduler,
) : BillingRepository {

    override suspend fun queryProductCatalog(scope: CoroutineScope): Result<BillingDetails, Exception> {
        // A failed connect ends the whole call here, returning the value handed to the lambda as
        // this function's result.
        billing.connect().getOrElse { return it }

        val products = billing.queryPurchasedProducts(scope).getOrElse {
            return it
        }

        // Catalog ids come from config rather than from owned purchases, so the catalog lists
        // everything offered; owned purchases are matched against it during parsing.
        val inAppIds = config.getInAppPurchases()
        val subscriptionIds = config.getSubscriptions()
        val details = billing.queryProductDetails(
            inAppIds,
            subscriptionIds,
        ).getOrElse {
            return it
        }

        // Mapping store details into BillingDetails can throw, so the exception is turned into a
        // Failure instead of escaping the suspend call.
        return try {
            Timber.d("Trying to parse product details.")
            val billingDetails = BillingDetails(
                parseInAppDetails(details.inApps, products.inApps),
                details.subscriptions.toPurchasedSubscriptions(products.subscriptions),
            )
            Success(billingDetails)
        } catch (e: Exception) {
            Timber.e("Cannot parse product details: $e")
            Failure(e)
        }
    }

    override suspend fun purchaseSubscription(
        activity: Activity,
        subscriptionDetail: SubscriptionDetail,
        scope: CoroutineScope,
    ): Result<SubscriptionPurchaseResult, Exception> {
        billing.connect().getOrElse {
            return it
        }

        // Only one subscription is supported, so the first purchased one (if any) is the old one.
        val products = billing.queryPurchasedProducts(scope).getOrElse {
            return it
        }

        // Null when nothing is owned, in which case the flow starts without an old subscription to
        // replace.
        val oldSubscription = products.subscriptions.firstOrNull()

        val purchase = billing.launchSubscriptionFlow(
            activity,
            subscriptionDetail.skuDetails,
            oldSubscription,
            scope,
        ).getOrElse {
            return it
        }

        val state = purchase.purchaseState
        // Only PURCHASED yields Success; PENDING and every other state become Failures, and
        // nothing is enqueued for them.
        return when (state) {
            Purchase.PurchaseState.PURCHASED -> {
                Timber.d("Subscription is in PURCHASED state")
                SubscriptionPurchaseResult(subscriptionDetail, purchase).let {
                    // Acknowledgement is handed to background work with the purchase result rather
                    // than done inline before returning.
                    work.enqueueAcknowledgement(it)
                    Success(it)
                }
            }

            Purchase.PurchaseState.PENDING ->
                Exception("Subscription is in PENDING state").let {
                    Timber.e(it)
                    Failure(it)
                }

            else ->
                Exception("Subscription is in UNSPECIFIED state").let {
                    Timber.e(it)
                    Failure(it)
                }
        }
    }

    override suspend fun purchaseInApp(
        activity: Activity,
        inAppDetail: InAppDetail,
        scope: CoroutineScope,
    ): Result<InAppPurchaseResult, Exception> {
        billing.connect().getOrElse {
            return it
        }

        val purchase = billing.launchInAppFlow(
            activity,
            inAppDetail.skuDetails,
            scope,
        ).getOrElse {
            return it
        }

        val state = purchase.purchaseState
        return when (state) {
            Purchase.PurchaseState.PURCHASED -> {
                Timber.d("InApp is in PURCHASED state")
                // The return inside this block exits purchaseInApp itself, so a network failure in
                // createInApp turns a PURCHASED store purchase into a Failure. Unlike the
                // subscription path, no acknowledgement work is enqueued here.
                purchase.originalJson.also {
                    Timber.d("InApp original json: $it")
                    val createInAppResult = createInApp(it)
                    if (createInAppResult is Failure) {
                        return createInAppResult
                    } else {
                        Timber.d("InApp is successfully created.")
                    }
                }
                Success(InAppPurchaseResult(inAppDetail, purchase))
            }

            Purchase.PurchaseState.PENDING ->
                Exception("InApp is in PENDING state").let {
                    Timber.e(it)
                    Failure(it)
                }

            else ->
                Exception("InApp is in UNSPECIFIED state").let {
                    Timber.e(it)
                    Failure(it)
                }
        }
    }

    /**
     * Connects first, because the acknowledgement goes through the billing client rather than the
     * network.
     */
    override suspend fun acknowledgePurchase(purchase: Purchase): Result<String, Exception> {
        billing.connect().getOrElse {
            return it
        }
        return billing.acknowledgePurchase(purchase)
    }

    /**
     * Needs no billing connection; the network client does the whole sync.
     */
    override suspend fun syncPurchases(): Result<Unit, Exception> {
        return network.syncPurchases()
    }

    override suspend fun queryPurchasedSubscription(
        scope: CoroutineScope,
    ): Result<SubscriptionDetail, Exception> {
        billing.connect().getOrElse {
            return it
        }

        val products = billing.queryPurchasedProducts(scope).getOrElse {
            return it
        }

        // Ids are taken from what the user owns, flattening each purchase's sku list, for example
        // two purchases with skus [a] and [b, c] give [a, b, c].
        val inAppIds = products.inApps.map { it.skus }.flatten()
        val subscriptionIds = products.subscriptions.map { it.skus }.flatten()

        val details = billing.queryProductDetails(
            inAppIds,
            subscriptionIds,
        ).getOrElse {
            return it
        }

        return try {
            Timber.d("Trying to parse details of purchased subscription.")
            // first() throws when no subscription details came back, such as when nothing is
            // owned; the catch turns that into a Failure. In-app details are queried but not used.
            val subscriptionDetails = details.subscriptions.toSubscriptionDetails().first()
            Timber.d("Purchased subscriptions: $subscriptionDetails")
            Success(subscriptionDetails)
        } catch (e: Exception) {
            Timber.e("Cannot parse details of purchased subscription")
            Failure(e)
        }
    }

    override suspend fun querySubscriptionDetails(
        subscriptionId: String,
    ): Result<SubscriptionDetail, Exception> {
        billing.connect().getOrElse {
            return it
        }

        val details = billing.queryProductDetails(
            emptyList(),
            listOf(subscriptionId),
        ).getOrElse {
            return it
        }

        return try {
            Timber.d("Trying to parse details of subscription $subscriptionId.")
            // Asks for exactly one subscription id, so an empty result makes first() throw and the
            // catch returns a Failure.
            val subscriptionDetail = details.subscriptions.toSubscriptionDetails().first()
            Timber.d("Got details $subscriptionDetail")
            Success(subscriptionDetail)
        } catch (e: Exception) {
            Timber.e("Cannot parse details of subscription $subscriptionId")
            Failure(e)
        }
    }

    override suspend fun verifyHotelLocation(
        hotelId: String,
        location: UserLocation,
    ): Result<Unit, Exception> {
        // Logs the user location before the network call.
        Timber.d("Verifying user location: $location to activate hotel $hotelId premium")
        return network.verifyHotelLocation(hotelId, location)
    }

    override suspend fun consumePurchase(scope: CoroutineScope): Result<Purchase, Exception> {
        billing.connect().getOrElse {
            return it
        }
        val purchases = billing.queryPurchasedProducts(scope).getOrElse {
            return it
        }
        // Only the first owned in-app purchase is consumed per call; with none owned a Failure is
        // returned without touching the billing client.
        if (purchases.inApps.isNotEmpty()) {
            val purchase = purchases.inApps.first()
            return billing.consumePurchase(purchase, scope)
        } else {
            return Failure(Exception("No purchase to be consumed"))
        }
    }

    override suspend fun mapForeignPurchase(
        originalJson: String,
        platform: ProductPlatform,
    ): Result<String, Exception> {
        // Android product ids need no mapping
        if (platform == ProductPlatform.PLATFORM_ANDROID)
            // Android purchases already carry local product ids, so the input is returned
            // unchanged.
            return Success(originalJson)

        // Get local product id of the foreign product id
        val id = config.getForeignPurchases()
            .ofPlatform(platform)
            .firstOrNull { it.id == originalJson }

        // Get our internal sku using the local product id
        val localSku = LocalSku.values().firstOrNull { it.id == id?.id }

        // Reached when either lookup finds nothing; an unmatched foreign id leaves id null, so the
        // LocalSku search compares against null.
        if (localSku == null) {
            val exception = Exception("Cannot get local sku")
            Timber.e("Failed to get local sku of foreign purchase $originalJson")
            return Failure(exception)
        }

        // Returns the internal sku, not the local product id used to find it.
        return Success(localSku.sku)
    }

    override fun resetConfig() {
        // Re-fetches the device config that supplies product ids and foreign-purchase tables.
        config.fetchConfig()
    }

    /**
     * Looks up the first platform entry with this id and parses its period string; an id missing
     * from the set gives false.
     */
    private fun isLifetimePurchase(id: String, platforms: Set<PurchasePlatform>): Boolean {
        val purchase = platforms.firstOrNull { it.id == id }
        purchase?.let {
            return (PurchasePeriod.stringToEnum(purchase.period) == PurchasePeriod.PURCHASE_PERIOD_LIFETIME)
        }
        return false
    }

    /**
     * Reads only config, not the billing client. A product id whose entry in the iOS set has the
     * lifetime period gives true even if the PayPal and Android sets lack it.
     */
    override fun isProductPurchased(productId: String): Boolean {
        val platformPurchases = config.getForeignPurchases()
        return (isLifetimePurchase(productId, platformPurchases.paypal)
                || isLifetimePurchase(productId, platformPurchases.ios)
                || isLifetimePurchase(productId, platformPurchases.android))
    }

    /**
     * Pass-through to the network; no billing connection is needed.
     */
    override suspend fun createSubscription(originalJson: String): Result<Unit, Exception> {
        Timber.d("createSubscription(): originalJson: $originalJson")
        return network.createSubscription(originalJson)
    }

    /**
     * Called from purchaseInApp with the purchase's original JSON; its Failure is propagated as
     * that call's result.
     */
    private suspend fun createInApp(originalJson: String): Result<Unit, Exception> {
        Timber.d("createInApp(): originalJson: $originalJson")
        return network.createInApp(originalJson)
    }
}
