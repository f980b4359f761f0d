package app.discovery

import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData

/**
 * The messenger's connection as discovery sees it (DeviceDiscoveryAdapter): isDeviceAllowed connects
 * the device to the broker with the given bye device as its last will.
 */
interface DeviceDiscoveryListener {
    fun isConnected(): Boolean
    /**
     * device is nullable, so a call may come without a bye device to set as the last will.
     */
    fun isDeviceAllowed(
        server: Server,
        deviceId: String,
        groupId: String,
        device: DeviceDiscoveryMessageData.Device?
    ): Boolean
}
