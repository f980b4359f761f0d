/*
 * Runs a social login: it first resolves the device id, then passes it with the caller's token and
 * login type to the user repository. If the device id lookup fails, that Failure is returned and
 * the login call is never made.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.models.LoginType

class LoginUseCase2(
    private val deviceRepository: DeviceRepository,
    private val userRepository: UserRepository,
) :
    BaseInputOutputUseCase<LoginUseCase2.Input, Result<Unit, Exception>>() {

    data class Input(val token: String, val loginType: LoginType)

    override suspend fun execute(input: Input): Result<Unit, Exception> {
        val deviceId = when (val getDeviceId = deviceRepository.getDeviceId()) {
            is Success -> {
                getDeviceId.value
            }
            is Failure -> return getDeviceId
        }
        /**
         * The repository's Result, whether success or failure, becomes this use case's result.
         */
        return userRepository.loginWithSocial(deviceId, input.token, input.loginType)
    }
}
