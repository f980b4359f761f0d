/*
 * Implements DeviceDiscoveryListener on a MessengerRepository: connection checks are forwarded,
 * and whether a discovered device is allowed is whatever the repository's connect returns.
 */
package app.discovery

import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import cz.talsator.monitoring.messenger.MessengerRepository

class DeviceDiscoveryAdapter(private val mqttClone: MessengerRepository) :
    DeviceDiscoveryListener {

    override fun isConnected() = mqttClone.isConnected()

    override fun isDeviceAllowed(
        server: Server,
        deviceId: String,
        groupId: String,
        device: DeviceDiscoveryMessageData.Device?
    ) =
        mqttClone.connect(server, deviceId, groupId, device)

}
