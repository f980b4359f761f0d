/*
 * Registers a user account tied to this device: the device id is fetched first and, only on
 * success, passed with the Input fields to registerUser.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success

class RegisterUserUseCase(
    private val deviceRepository: DeviceRepository,
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<RegisterUserUseCase.Input, Result<Unit, Exception>>() {

    override suspend fun execute(input: Input): Result<Unit, Exception> {
        // A failed device id lookup is returned unchanged and registerUser is never called.
        return when (val result = deviceRepository.getDeviceId()) {
            is Success -> userRepository.registerUser(result.value, input.email, input.password, input.isTrialUser)
            is Failure -> result
        }
    }

    /**
     * Carries the email, password and trial flag forwarded to registerUser.
     */
    data class Input(val email: String, val password: String, val isTrialUser: Boolean)
}
