/*
 * Wraps a single email address, which cannot be null.
 */
package cz.talsator.monitoring.network.models

data class HotelEmailRequest(
    val email: String
)
