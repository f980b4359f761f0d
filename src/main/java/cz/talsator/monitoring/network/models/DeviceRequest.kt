/*
 * Describes a device by type and name; capabilities, unlike DeviceResponse's, may be null.
 */
package cz.talsator.monitoring.network.models

data class DeviceRequest(
    val deviceType: String,
    val name: String,
    val capabilities: String?,
)
