/*
 * Holds a required device UUID and a group UUID that may be null.
 */
package cz.talsator.monitoring.network.models

data class GeneratePairingRequest(val deviceUUID: String, val groupUUID: String?)
