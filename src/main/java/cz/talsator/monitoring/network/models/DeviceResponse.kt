/*
 * Device data keyed by uuid, with an optional ExtendedPlatform holding apiKey and Platform.
 */
package cz.talsator.monitoring.network.models

data class DeviceResponse(
    val uuid: String,
    val deviceType: String,
    val name: String,
    val platformResponseDTO: ExtendedPlatform?,
    val capabilities: String
)
