/*
 * Sets up device discovery and passes calls through to the discovery repository, mostly one call
 * per method. initializeDiscovery reads the group id from the user repository, the extended device
 * info from the device repository and the MQTT server from the server settings, then starts
 * discovery with them. listPeerDevices takes this device's id from the device repository and
 * filters the discovery repository's device list with it. The listening, pairing, kick and
 * callback methods send their commands to the same discovery repository.
 */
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

class DeviceDiscoveryService(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
    private val serverRepository: ServerRepository,
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) {

    fun isDiscoveryActive(): Boolean = deviceDiscoveryRepository.hasSlaves()

    fun pairDevice(subjectId: String, peerDeviceId: String) =
        deviceDiscoveryRepository.sendSubjectMessage(subjectId, peerDeviceId)

    fun findDiscoveryDevice(subjectId: String): DiscoveryDevice? =
        deviceDiscoveryRepository.findSlave(subjectId)

    // Discovered devices other than this one that have no role assigned yet
    suspend fun listPeerDevices(): List<DiscoveryDevice> =
        when (val result = deviceRepository.getDeviceId()) {
            is Success -> {
                val ownDeviceId = result.value
                // With devices A (this device), B with role UNDEFINED and C with any other role,
                // only B is kept.
                deviceDiscoveryRepository.getDevices(null).filter {
                    it.deviceId != ownDeviceId && it.role == DeviceRole.UNDEFINED
                }
            }
            is Failure -> {
                // A failed id lookup is logged and gives an empty list, so the caller sees the
                // same result as when there are no peers.
                Timber.e("Unable to get own device ID")
                listOf()
            }
        }

    suspend fun initializeDiscovery(): Result<Unit, Exception> {
        // Each lookup returns its Failure at once, so the later lookups and start are skipped; if
        // the group id fails, neither device info nor settings are fetched.
        val deviceIdResult = userRepository.getGroupId()
        if (deviceIdResult is Failure) return deviceIdResult
        // The cast depends on the Failure check above; the when in listPeerDevices has no else
        // branch, so Success and Failure are the only outcomes.
        val deviceId = (deviceIdResult as Success).value

        val deviceInfoResult = deviceRepository.getExtendedDeviceInfo()
        if (deviceInfoResult is Failure) return deviceInfoResult
        val deviceInfo = (deviceInfoResult as Success).value

        val settingsResult = serverRepository.getServersSettings()
        if (settingsResult is Failure) return settingsResult

        // Only the MQTT server is taken from the server settings.
        val mqttServer = (settingsResult as Success).value.mqttServer

        // Argument order is server, device info, then the group id, unlike the order of the
        // lookups above.
        deviceDiscoveryRepository.start(mqttServer, deviceInfo, deviceId)
        // Success is reported as soon as start has been called.
        return Success(Unit)
    }

    fun forgetDevice(deviceId: String) =
        deviceDiscoveryRepository.sendKick(deviceId)

    fun startListening() =
        deviceDiscoveryRepository.sendGroupPing()

    fun stopListening() =
        deviceDiscoveryRepository.stopDiscovery()

    fun addDiscoveryCallback(deviceDiscoveryCallback: DeviceDiscoveryCallback) =
        deviceDiscoveryRepository.addCallback(deviceDiscoveryCallback)

    fun removeDiscoveryCallback(deviceDiscoveryCallback: DeviceDiscoveryCallback) =
        deviceDiscoveryRepository.removeCallback(deviceDiscoveryCallback)

}
