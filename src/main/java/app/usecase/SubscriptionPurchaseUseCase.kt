/*
 * Starts a subscription purchase only after the current user is ready to buy. It loads the user
 * first, and if that fails the failure is returned and billing is never reached. For a user
 * flagged with hasTrialEmail, it reads the device id and re-registers the user before buying, and
 * any failure there also ends the run early. Only then does the billing repository run the
 * purchase, whose result is returned unchanged.
 */
package app.usecase

import android.app.Activity
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.network.models.User
import app.billing.BillingRepository
import app.device.repository.DeviceRepository
import kotlinx.coroutines.CoroutineScope

class SubscriptionPurchaseUseCase(
    private val deviceRepository: DeviceRepository,
    private val userRepository: UserRepository,
    private val billing: BillingRepository
) : BaseInputOutputUseCase<SubscriptionPurchaseUseCase.Input, cz.talsator.monitoring.device.Result<SubscriptionPurchaseResult, Exception>>() {

    override suspend fun execute(input: Input): cz.talsator.monitoring.device.Result<SubscriptionPurchaseResult, Exception> {
        when (val userResult = userRepository.loadCurrentUser()) {
            // A user with a trial email has it updated before the purchase
            is cz.talsator.monitoring.device.Success<User> -> {
                if (userResult.value.hasTrialEmail) {
                    when (val emailResult = deviceRepository.getDeviceId()) {
                        is cz.talsator.monitoring.device.Success<String> -> {
                            val userEmail = emailResult.value
                            val authToken = userRepository.generateAnonymousEmail()
                            val authSignature = userRepository.getStaticPassword()
                            // registerUser gets the device id value, the generateAnonymousEmail
                            // result, the getStaticPassword result and true, in that order. Only a
                            // Failure stops the purchase; any other result lets it go ahead.
                            val isEmailUpdated = userRepository.registerUser(userEmail,
                                authToken,
                                authSignature,
                                true)
                            if (isEmailUpdated is cz.talsator.monitoring.device.Failure<Exception>) {
                                return isEmailUpdated
                            }
                        }
                        is cz.talsator.monitoring.device.Failure<Exception> -> return emailResult
                    }
                }
            }
            is cz.talsator.monitoring.device.Failure<Exception> -> return userResult
        }
        return billing.purchaseSubscription(input.activity, input.subscriptionDetail, input.coroutineScope)
    }

    /**
     * Bundles what the billing call needs, and all three fields are passed straight to
     * purchaseSubscription.
     */
    data class Input(
        val activity: Activity,
        val subscriptionDetail: SubscriptionDetail,
        val coroutineScope: CoroutineScope
    )
}
