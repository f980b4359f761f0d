/*
 * Restores a purchase by loading the current user and querying the billing repository for a
 * purchased subscription, then preferring the user's stored subscriptions, then stored in-app
 * purchases, over that query's result. A stored purchase is mapped by its id and platform to a
 * product id, whose subscription details are queried and returned with the platform set. Failures
 * from loading the user, mapping or querying details are returned unchanged.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.getOrElse
import cz.talsator.monitoring.device.models.ProductPurchase
import app.billing.BillingRepository
import kotlinx.coroutines.CoroutineScope

/**
 * **RestorePurchasesUseCase.kt** - use case used to restore user purchases
 */
class RestorePurchasesUseCase(
    private val userRepository: UserRepository,
    private val billing: BillingRepository
) : BaseInputOutputUseCase<CoroutineScope, Result<SubscriptionDetail, Exception>>() {

    override suspend fun execute(scope: CoroutineScope): Result<SubscriptionDetail, Exception> {
        val user = userRepository.loadCurrentUser().getOrElse { return it }
        val subscriptions = user.purchases.subscriptions
        val inApps = user.purchases.inApps
        // This runs before any branch is chosen, so it happens for every user that loads.
        val restoredPurchase = billing.queryPurchasedSubscription(scope)
        return if (subscriptions.isNotEmpty())
            verifyPurchases(subscriptions, restoredPurchase)
        else if (inApps.isNotEmpty())
            verifyPurchases(inApps, restoredPurchase)
        else
            restoredPurchase
    }

    private suspend fun verifyPurchases(
        purchases: List<ProductPurchase>,
        restoredPurchase: Result<SubscriptionDetail, Exception>
    ): Result<SubscriptionDetail, Exception> {
        // Only the first purchase counts; execute passes only non-empty lists, so the fallback
        // below is reached only by other callers.
        purchases.firstOrNull()?.run {
            val productId = billing.mapForeignPurchase(purchaseId, platform).getOrElse { return it }
            val purchase = billing.querySubscriptionDetails(productId).getOrElse { return it }
            purchase.productPlatform = platform
            return Success(purchase)
        }
        return restoredPurchase
    }
}
