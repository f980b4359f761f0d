/*
 * Answers with the device repository's camera swap support check and returns that Boolean Result,
 * or its failure, without any change.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.device.Result

class IsDeviceRegisteredUseCase(
    private val deviceRepository: DeviceRepository
) : BaseOutputUseCase<Result<Boolean, Exception>>() {

    override suspend fun execute(): Result<Boolean, Exception> {
        return deviceRepository.isCameraSwapSupported()
    }
}
