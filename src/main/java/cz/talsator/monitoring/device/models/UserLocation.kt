package cz.talsator.monitoring.device.models

/**
 * A place on Earth in degrees.
 */
data class UserLocation(
    val latitude: Double,
    val longitude: Double
)
