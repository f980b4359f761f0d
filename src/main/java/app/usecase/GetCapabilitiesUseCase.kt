/*
 * Reads the device info from DeviceRepository and returns just its capabilities, passing any
 * Failure through unchanged.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Capabilities

class GetCapabilitiesUseCase(
    private val deviceRepository: DeviceRepository
) : BaseOutputUseCase<Result<Capabilities, Exception>>() {
    override suspend fun execute(): Result<Capabilities, Exception> {
        // Each call asks the repository for the whole device info; only the capabilities field is
        // kept and the rest is dropped.
        return when(val result = deviceRepository.getDeviceInfo()) {
            is Success -> Success(result.value.capabilities)
            is Failure -> result
        }
    }
}
