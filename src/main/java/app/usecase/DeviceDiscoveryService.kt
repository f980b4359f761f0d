package app.usecase

import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryCallback
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import app.device.repository.DeviceRepository
import app.monitoring.servers.ServerRepository
import timber.log.Timber

/**
 * Thin layer over the discovery repository; only listing peers and initialising add logic of their
 * own.
 */
class DeviceDiscoveryService(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
    private val serverRepository: ServerRepository,
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) {

    val isDiscoveryActive: Boolean get() = deviceDiscoveryRepository.isDiscoveryActive()

    fun pairDevice(subjectId: String, peerDeviceId: String) =
        deviceDiscoveryRepository.pairDevice(subjectId, peerDeviceId)

    fun findDiscoveryDevice(subjectId: String): DiscoveryDevice =
        deviceDiscoveryRepository.findDiscoveryDevice(subjectId)

    // Discovered devices other than this one that have no role assigned yet
    suspend fun listPeerDevices(): List<DiscoveryDevice> =
        when (val result = deviceRepository.getOwnDeviceId()) {
            is Success -> {
                // Own id is read again on every call, not cached.
                val ownDeviceId = result.value
                // Passes null to the repository, so no filter is applied there; all filtering
                // happens below.
                deviceDiscoveryRepository.getPeerDevices(null).filter {
                    it.deviceId != ownDeviceId && it.role == DeviceRole.UNDEFINED
                }
            }
            is Failure -> {
                // Failure is logged and swallowed, so callers cannot tell an error from having no
                // peers.
                Timber.e("Unable to get own device ID")
                listOf()
            }
        }

    /**
     * Each lookup must succeed in order; the first Failure is returned and discovery is not
     * started.
     */
    suspend fun initializeDiscovery(): Result<Unit, Exception> {
        val deviceIdResult = userRepository.getDeviceId()
        if (deviceIdResult is Failure) return deviceIdResult
        // The cast cannot fail, because the Failure case has already returned.
        val deviceId = (deviceIdResult as Success).value

        val deviceInfoResult = deviceRepository.getDeviceInfo()
        if (deviceInfoResult is Failure) return deviceInfoResult
        val deviceInfo = (deviceInfoResult as Success).value

        val settingsResult = serverRepository.getServersSettings()
        if (settingsResult is Failure) return settingsResult

        // Only the MQTT server is used from the server settings.
        val mqttServer = (settingsResult as Success).value.mqttServer

        // Argument order is server, device info, then device id, unlike the order of the lookups
        // above.
        deviceDiscoveryRepository.initializeDiscovery(mqttServer, deviceInfo, deviceId)
        return Success(Unit)
    }

    fun forgetDevice(deviceId: String) =
        deviceDiscoveryRepository.forgetDevice(deviceId)

    fun startListening() =
        deviceDiscoveryRepository.startListening()

    fun stopListening() =
        deviceDiscoveryRepository.stopListening()

    fun addDiscoveryCallback(deviceDiscoveryCallback: DeviceDiscoveryCallback) =
        deviceDiscoveryRepository.addDiscoveryCallback(deviceDiscoveryCallback)

    fun removeDiscoveryCallback(deviceDiscoveryCallback: DeviceDiscoveryCallback) =
        deviceDiscoveryRepository.removeDiscoveryCallback(deviceDiscoveryCallback)

}
