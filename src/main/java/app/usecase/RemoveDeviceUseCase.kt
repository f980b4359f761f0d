package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

/**
 * Hands the given numeric device id to the user repository's saveTrialTime and returns that call's
 * Result as is; nothing else is done with the id.
 */
class RemoveDeviceUseCase(
    private val userRepository: UserRepository,
) : BaseInputOutputUseCase<Long, Result<Unit, Exception>>() {

    override suspend fun execute(deviceId: Long): Result<Unit, Exception> =
        userRepository.saveTrialTime(deviceId)

}
