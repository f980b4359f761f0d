/*
 * Decides whether a trial can be offered. If the user loads, it answers false at once. Only when
 * loading fails does it read the device id and try to create an anonymous user from it, answering
 * true on success. Failures from those two later steps are returned as is.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.network.models.User
import app.device.repository.DeviceRepository

class TrialEligibilityUseCase(private val deviceRepository: DeviceRepository,
                              private val userRepository: UserRepository):
    BaseOutputUseCase<cz.talsator.monitoring.device.Result<Boolean, Exception>>() {

    override suspend fun execute(): cz.talsator.monitoring.device.Result<Boolean, Exception> {
        // A failed load is not treated as an error here: it falls through to the next step, which
        // is the only path that can yield true.
        when (val userResult = userRepository.loadCurrentUser()) {
            // A user that could be loaded is not eligible
            is cz.talsator.monitoring.device.Success<User> -> {
                return cz.talsator.monitoring.device.Success(false)
            }
            is cz.talsator.monitoring.device.Failure<Exception> -> {}
        }
        when (val emailResult = deviceRepository.getDeviceId()) {
            is cz.talsator.monitoring.device.Success<String> -> {
                val userEmail = emailResult.value
                // Checking eligibility creates the user as a side effect, and the created User
                // value itself is dropped.
                when (val eligibilityResult = userRepository.createAnonymousUser(userEmail)) {
                    is cz.talsator.monitoring.device.Success<User> -> {
                        return cz.talsator.monitoring.device.Success(true)
                    }
                    is cz.talsator.monitoring.device.Failure<Exception> -> return eligibilityResult
                }
            }
            is cz.talsator.monitoring.device.Failure<Exception> -> return emailResult
        }
    }
}
