/*
 * Serves servers settings from a network fetch that is kept in memory after the first success, and
 * passes discovery checks to the discovery listener. A network Failure is returned unchanged and
 * not cached, so the next call fetches again. Any thrown exception becomes a Failure.
 */
package app.monitoring.servers

import app.discovery.DeviceDiscoveryListener
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.network.models.ServersSettings
import timber.log.Timber

class ServersSettingsRepositoryImpl(
    private val network: NetworkClient,
    private val mqtt: DeviceDiscoveryListener
) :
    ServerRepository {
    /**
     * Null until the first successful fetch and never cleared in this class, so after that every
     * call returns this value without a network request.
     */
    private var cachedServersSettings: ServersSettings? = null

    override suspend fun getServersSettings(): Result<ServersSettings, Exception> = try {
        cachedServersSettings?.let {
            // Data in cache
            Timber.d("Servers settings from repository cache.")
            Success(value = it)
        } ?: run {
            // Should try to load data from network
            Timber.d("Servers settings hasn't been downloaded yet.")
            when (val result = network.fetchServersSettings()) {
                is Failure -> result
                is Success -> {
                    val settings = result.value
                    Timber.d("Downloaded servers settings: $settings")
                    cachedServersSettings = settings
                    Success(value = settings)
                }
            }
        }
    } catch (e: Exception) {
        // The original exception survives only as message text, not as a cause, so its type and
        // stack trace are lost.
        Failure(exception = Exception("Cannot get servers settings due to: $e"))
    }

    override suspend fun sendDiscovery(
        server: Server,
        ip: String,
        name: String,
        device: DeviceDiscoveryMessageData.Device
    ): Boolean {
        // The answer comes straight from the listener's check and does not use the cached
        // settings.
        return mqtt.isDeviceAllowed(server, ip, name, device)
    }

    override suspend fun startDiscovery(): Boolean {
        // The result is only the listener's connection state.
        return mqtt.isConnected()
    }
}
