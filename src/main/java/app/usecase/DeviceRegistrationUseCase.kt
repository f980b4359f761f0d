package app.usecase

import app.device.repository.DeviceRepository
import app.monitoring.servers.ServerRepository
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success

/**
 * Logs this device out of the signed-in user's group. Steps run in order and the first Failure
 * from device id, user token or logging out is returned unchanged.
 */
class DeviceRegistrationUseCase(
    private val deviceRepository: DeviceRepository,
    private val userRepository: UserRepository,
    private val serverRepository: ServerRepository,
    private val discoveryRepository: DeviceDiscoveryRepository,
) : BaseOutputUseCase<Result<Unit, Exception>>() {

    /**
     * The result of the whole registration is whatever resetCache returns, since it is the last
     * expression of the success branch.
     */
    override suspend fun execute(): Result<Unit, Exception> {
        return when(val id = deviceRepository.getDeviceId()) {
            is Failure -> id
            is Success -> id.value.let { deviceId ->
                when(val token = userRepository.getGroupId()) {
                    is Failure -> token
                    is Success -> token.value.let { registrationToken ->
                        when(val registered = userRepository.logOutDevice(deviceId, registrationToken)) {
                            is Failure -> registered
                            is Success -> {
                                // The outcome of the server fetch does not stop the registration.
                                serverRepository.getServersSettings()
                                // Discovery is stopped only after logging out succeeded, so a
                                // failed log out leaves it running.
                                discoveryRepository.stopDiscovery()
                                // Runs after the server fetch and discovery stop.
                                deviceRepository.resetCache()
                            }
                        }
                    }
                }
            }
        }
    }
}
