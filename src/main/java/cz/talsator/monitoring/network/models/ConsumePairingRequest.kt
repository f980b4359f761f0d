/*
 * Pairs a code string with a device UUID string; neither may be null.
 */
package cz.talsator.monitoring.network.models

data class ConsumePairingRequest(
    val code: String,
    val deviceUUID: String,
)
