package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

/**
 * Passes the numeric device id to the user repository's monitor session check and returns that
 * Boolean Result unchanged, with any Exception arriving as a Failure.
 */
class IsDeviceLinkedUseCase(
    private val userRepository: UserRepository,
) : BaseInputOutputUseCase<Long, Result<Boolean, Exception>>() {

    override suspend fun execute(deviceId: Long): Result<Boolean, Exception> =
        userRepository.checkMonitorSession(deviceId)

}
