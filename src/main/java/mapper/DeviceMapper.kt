package mapper

import cz.talsator.monitoring.device.models.Platform
import cz.talsator.monitoring.network.models.Device
import cz.talsator.monitoring.network.models.DeviceResponse

/**
 * Builds the app's [Device] from the backend's device; a device without platform data counts as
 * [Platform.UNKNOWN].
 */
object DeviceMapper {
    /**
     * Without platform data, apiKey becomes an empty string rather than null, and the platform
     * becomes UNKNOWN.
     */
    fun map(response: DeviceResponse): Device = Device(
        id = response.uuid,
        type = response.deviceType,
        name = response.name,
        apiKey = response.platformResponseDTO?.apiKey.orEmpty(),
        platform = response.platformResponseDTO?.name ?: Platform.UNKNOWN,
        capabilities = response.capabilities
    )
}
