package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success

class ConnectDeviceUseCase(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository
) : BaseInputOutputUseCase<String, Result<Unit, Exception>>() {

    /**
     * The device is deleted with the user's token, so a token failure is returned and deleteDevice
     * is never called.
     */
    override suspend fun execute(deviceName: String): Result<Unit, Exception> {
        return when (val result = userRepository.getGroupId()) {
            is Success -> deviceRepository.deleteDevice(deviceName, result.value)
            is Failure -> result
        }
    }
}
