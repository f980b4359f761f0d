/*
 * Fetches capabilities for the current user's group. getGroupId runs first; its value and the
 * caller's string input are passed to the device repository's getCapabilities, whose Result is
 * returned as is. A Failure from getGroupId is returned without calling the device repository.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Capabilities

class GetCapabilitiesUseCase2(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
) : BaseInputOutputUseCase<String, Result<Capabilities, Exception>>() {

    override suspend fun execute(input: String): Result<Capabilities, Exception> {
        return when (val resultUserId = userRepository.getGroupId()) {
            is Success -> {
                deviceRepository.getCapabilities(resultUserId.value, input)
            }

            is Failure -> {
                resultUserId
            }
        }
    }
}
