/*
 * Looks up a camera by the given string through the device repository and returns that Result
 * unchanged, with no extra handling of failures.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.Camera

class GetCameraUseCase(private val deviceRepository: DeviceRepository) :
        BaseInputOutputUseCase<String, Result<Camera, Exception>>() {

    override suspend fun execute(input: String) = deviceRepository.getCamera(input)
}
