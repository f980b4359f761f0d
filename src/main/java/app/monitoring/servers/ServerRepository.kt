package app.monitoring.servers

import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import cz.talsator.monitoring.network.models.ServersSettings

/**
 * The MQTT, STUN and TURN servers and the announcement of this device on the MQTT server;
 * implemented by [ServersSettingsRepositoryImpl].
 */
interface ServerRepository {
    suspend fun getServersSettings(): Result<ServersSettings, Exception>
    /**
     * Returns a Boolean rather than a Result, so a failed discovery gives the caller no cause.
     */
    suspend fun sendDiscovery(server: Server, ip: String, name: String, device: DeviceDiscoveryMessageData.Device): Boolean
    suspend fun startDiscovery(): Boolean
}
