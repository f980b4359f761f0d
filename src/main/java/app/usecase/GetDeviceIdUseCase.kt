/*
 * Returns the device id exactly as DeviceRepository.getDeviceId reports it, Success or Failure,
 * with no mapping or extra handling.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.device.Result

class GetDeviceIdUseCase(
    private val deviceRepository: DeviceRepository
) : BaseOutputUseCase<Result<String, Exception>>() {
    override suspend fun execute(): Result<String, Exception> {
        return deviceRepository.getDeviceId()
    }
}
