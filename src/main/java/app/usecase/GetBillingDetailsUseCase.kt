/*
 * Builds the product catalog for the current user and marks which products they already own. It
 * loads the user, then queries the catalog using the caller's coroutine scope, and returns the
 * first Failure from either as-is. When the repository asks for subscription attention and the
 * catalog already lists purchased subscriptions, it may register a trial user and restore the
 * first subscription's receipt. It then flags catalog entries from the user's recorded
 * subscriptions and in-apps. If lifetime ownership is confirmed, it disables every product.
 */
package app.usecase

import app.billing.BillingRepository
import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.BillingDetails
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.models.AccountState
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

class GetBillingDetailsUseCase(
    private val deviceRepository: DeviceRepository,
    private val billingRepository: BillingRepository,
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<CoroutineScope, Result<BillingDetails, Exception>>() {

    override suspend fun execute(input: CoroutineScope): Result<BillingDetails, Exception> {
        val user = when (val result = userRepository.loadCurrentUser(true)) {
            is Success -> result.value
            is Failure -> return result
        }

        val billingDetails = when (val result = billingRepository.queryProductCatalog(input)) {
            is Success -> result.value
            is Failure -> return result
        }

        // Holds only the subscriptions that the billing repository already reports as purchased,
        // before any matching against the user's records.
        val subscriptions = billingDetails.subscriptions.filter { it.isPurchased }

        // If the restore is needed and user has any subscription,
        // we'll try to restore the purchase
        val isRestoreNeeded = userRepository.needsSubscriptionAttention()
        if (isRestoreNeeded && subscriptions.isNotEmpty()) {
            // The device id serves as the receipt for registration, and a failure to read it
            // aborts the whole lookup.
            val receipt = when (val result = deviceRepository.getDeviceId()) {
                is Success -> result.value
                is Failure -> return result
            }
            
            // Register customer's trial
            if (user.hasTrialEmail) {
                val email = userRepository.generateAnonymousEmail()
                val token = userRepository.getStaticPassword()

                // Registers with a generated anonymous email and the static password, and only
                // does so for users with a trial email.
                val registerResult = userRepository.registerUser(receipt, email, token, true)

                // The success value is ignored, so this check exists only to return early on a
                // failed registration.
                when (registerResult) {
                    is Success -> registerResult.value
                    is Failure -> return registerResult
                }
            }
            
            // Restore the purchase
            val receiptDetails = subscriptions[0].receiptDetailsJson
            // Only the first purchased subscription's receipt JSON is restored, and an empty
            // string skips the restore call; that call's result is not checked.
            if (receiptDetails.isNotEmpty()) {
                Timber.d("GetBillingDetailsUseCase: restoring, receipt details: $receiptDetails")
                billingRepository.createSubscription(receiptDetails)
            }
            
            userRepository.loadCurrentUser(true)
        }

        val userSubscriptions = user.purchases.subscriptions
        val userInApps = user.purchases.inApps
        
        // Process subscriptions: set purchased and platform info
        for (userSub in userSubscriptions) {
            // Translates the stored purchase id and platform into a catalog sku. A Failure skips
            // this subscription without ending the loop.
            val purchaseResult = billingRepository.mapForeignPurchase(
                userSub.purchaseId,
                userSub.platform
            )
            
            if (purchaseResult is Success) {
                // Requiring not yet purchased lets each catalog entry be claimed once. For
                // example, two user subscriptions that map to a sku with one entry mark it once,
                // and the second finds nothing.
                val matching = billingDetails.subscriptions.firstOrNull { 
                    it.sku == purchaseResult.value && !it.isPurchased 
                }

                if (matching != null) {
                    matching.isPurchased = true
                    matching.productPlatform = userSub.platform
                }
            }
        }
        
        // Process in-apps: set purchased and platform info
        var lifetimePurchased = false
        for (userInApp in userInApps) {
            // In-apps skip the mapping step, and the stored purchase id is compared with the sku
            // directly.
            val matching = billingDetails.inApps.firstOrNull { 
                it.sku == userInApp.purchaseId && !it.isPurchased 
            }
            
            if (matching != null) {
                matching.isPurchased = true
                matching.productPlatform = userInApp.platform
            }
            
            // This check is independent of catalog matching, so any owned in-app sets the flag
            // even when no catalog entry matched.
            if (billingRepository.isProductPurchased(userInApp.purchaseId)) {
                lifetimePurchased = true
            }
        }
        
        // Both conditions must hold. A PREMIUM account with no owned in-app yields false and
        // leaves products enabled.
        val isLifetimePurchased = user.accountState == AccountState.PREMIUM && lifetimePurchased
        Timber.d("GetBillingDetailsUseCase: lifetime purchased: $isLifetimePurchased")
        
        // The catalog objects are changed in place, so the returned details carry the disabled
        // state.
        if (isLifetimePurchased) {
            // if lifetime is purchased, disable purchase of all products
            billingDetails.inApps.forEach { it.isEnabled = false }
            billingDetails.subscriptions.forEach { it.isEnabled = false }
        }
        
        return Success(billingDetails)
    }
}
