package cz.talsator.monitoring.messenger.repositories.deviceDiscovery

import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData

/**
 * Device discovery over MQTT (MqttDeviceDiscoveryImpl).
 */
interface DeviceDiscovery {
    fun start(localDevice: DiscoveryDevice, mqttDeviceDiscoveryCallback: MqttDeviceDiscoveryCallback)
    fun stop()
    /**
     * One ping covers all the given subjects for the role.
     */
    fun ping(role: DeviceRole, subjectIds: Set<String>)
    fun callToMonitor(subjectId: String, peerDeviceId: String)
    fun acceptCallToMonitor()
    fun rejectCallToMonitor(reason: DeviceDiscoveryMessageData.RejectionReason)
    fun kick(deviceId: String)
    fun resetRole()
}

/**
 * Events of the MQTT discovery; a device is reported on its ping or pong and lost on its bye.
 */
interface MqttDeviceDiscoveryCallback {
    /**
     * A device is reported on every ping or pong, so the same device may arrive many times.
     */
    fun onDeviceDiscovered(device: DiscoveryDevice)
    fun onDeviceBye(device: DiscoveryDevice)
    fun onCallToMonitor(subjectId: String, deviceId: String)
    fun onKick(deviceId: String)
    /**
     * A snapshot is requested by subject id only.
     */
    fun onSnapshot(subjectId: String)
}
