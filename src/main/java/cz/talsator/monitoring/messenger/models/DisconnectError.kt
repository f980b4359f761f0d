/*
 * Error kinds for a disconnect: already disconnected, already disconnecting, or unknown.
 */
package cz.talsator.monitoring.messenger.models

enum class DisconnectError {
    ALREADY_DISCONNECTED,
    ALREADY_DISCONNECTING,
    UNKNOWN
}
