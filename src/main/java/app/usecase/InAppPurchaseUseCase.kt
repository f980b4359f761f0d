/*
 * Starts an in-app purchase for the current user, first registering the account as premium when
 * the loaded user has a trial email. The chain runs loadCurrentUser, then getDeviceId and
 * registerUser only in the trial case, then the billing repository's purchaseInApp. Any Failure
 * along the way is returned at once and ends the chain, so no purchase starts after a failed
 * registration.
 */
package app.usecase

import android.app.Activity
import app.device.repository.DeviceRepository
import app.billing.BillingRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.InAppDetail
import cz.talsator.monitoring.core.models.InAppPurchaseResult
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import kotlinx.coroutines.CoroutineScope

class InAppPurchaseUseCase(
    private val deviceRepository: DeviceRepository,
    private val userRepository: UserRepository,
    private val billing: BillingRepository,
) : BaseInputOutputUseCase<InAppPurchaseUseCase.Input, Result<InAppPurchaseResult, Exception>>() {

    /**
     * Holds the Activity, product detail and scope, all passed straight through to purchaseInApp.
     */
    data class Input(
        val activity: Activity,
        val inAppDetail: InAppDetail,
        val coroutineScope: CoroutineScope,
    )

    override suspend fun execute(input: Input): Result<InAppPurchaseResult, Exception> {

        when(val resultUser = userRepository.loadCurrentUser()) {

            is Success -> {

                if(resultUser.value.hasTrialEmail) {

                    when (val resultDeviceId = deviceRepository.getDeviceId()) {
                        is Success -> {

                            // The device id becomes the account name, with the repository's static
                            // password and a generated anonymous email; isPremium is always true.
                            when (val resultActivation = userRepository.registerUser(
                                name = resultDeviceId.value,
                                password = userRepository.getStaticPassword(),
                                email = userRepository.generateAnonymousEmail(),
                                isPremium = true,
                            )) {
                                is Success -> {
                                    // The registration value is discarded; only its success lets
                                    // the purchase go ahead.
                                    resultActivation.value
                                }
                                is Failure -> return resultActivation
                            }
                        }

                        is Failure -> return resultDeviceId
                    }
                }

                return billing.purchaseInApp(
                    activity = input.activity,
                    inAppDetail = input.inAppDetail,
                    coroutineScope = input.coroutineScope,
                )
            }
            is Failure -> {
                return resultUser
            }
        }
    }
}
