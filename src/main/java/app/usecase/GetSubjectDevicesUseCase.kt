/*
 * Lists the devices of the user's group in two steps: the group id comes from UserRepository, then
 * DeviceRepository fetches that group's devices.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.models.Device

class GetSubjectDevicesUseCase(
	private val userRepository: UserRepository,
	private val deviceRepository: DeviceRepository
) : BaseInputOutputUseCase<Boolean, Result<List<Device>, Exception>>() {
	override suspend fun execute(forceUpdate: Boolean): Result<List<Device>, Exception> {
		// A failed group id lookup is returned as is and getDevices is skipped; forceUpdate only
		// reaches getDevices.
		return when(val result = userRepository.getGroupId()) {
			is Success -> deviceRepository.getDevices(result.value, forceUpdate)
			is Failure -> result
		}
	}
}
