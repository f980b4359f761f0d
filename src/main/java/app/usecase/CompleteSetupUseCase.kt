package app.usecase

import app.device.repository.DeviceRepository
import app.monitoring.servers.ServerRepository
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success

class CompleteSetupUseCase(
    private val deviceRepository: DeviceRepository,
    private val userRepository: UserRepository,
    private val serverRepository: ServerRepository,
    private val discoveryRepository: DeviceDiscoveryRepository
) : BaseOutputUseCase<Result<Unit, Exception>>() {

    /**
     * Steps run in order and stop at the first failed lookup, so a missing device id or token
     * leaves servers and discovery untouched.
     */
    override suspend fun execute(): Result<Unit, Exception> {
        val deviceId = when (val result = deviceRepository.getDeviceId()) {
            is Success -> result.value
            is Failure -> return result
        }
        val token = when (val result = userRepository.getGroupId()) {
            is Success -> result.value
            is Failure -> return result
        }
        // The results of getServersSettings and stopDiscovery are not checked; only deleteAccount
        // decides what is returned.
        serverRepository.getServersSettings()
        discoveryRepository.stopDiscovery()
        // Both the device id and the token must have been obtained before the account is deleted.
        return userRepository.deleteAccount(deviceId, token)
    }
}
