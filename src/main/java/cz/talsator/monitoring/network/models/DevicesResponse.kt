/*
 * Wraps a non-null list of DeviceResponse entries; the list may be empty.
 */
package cz.talsator.monitoring.network.models

data class DevicesResponse(
    val devices: List<DeviceResponse>,
)
