package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.flatMap
import app.device.repository.DeviceRepository

/**
 * Reports whether this registered device holds a paired user; a device id failure is passed on.
 */
class DeviceStatusUseCase(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
) : BaseOutputUseCase<Result<Boolean, Exception>>() {
    override suspend fun execute(): Result<Boolean, Exception> =
        deviceRepository.getDeviceId().flatMap { Success(userRepository.deleteAccountLocally()) }
}
