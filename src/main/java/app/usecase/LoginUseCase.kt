/*
 * Logs a user in by email: it first reads the device id, then passes it with the email and
 * password to the user repository.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success

class LoginUseCase(
    private val deviceRepository: DeviceRepository,
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<LoginUseCase.Input, Result<Unit, Exception>>() {

    override suspend fun execute(input: Input): Result<Unit, Exception> {
        // A device id failure is returned as is, and no login request is made.
        return when(val id = deviceRepository.getDeviceId()) {
            is Failure -> id
            is Success -> userRepository.loginWithEmail(id.value, input.email, input.password)
        }
    }

    data class Input(
        val email: String,
        val password: String,
    )
}
