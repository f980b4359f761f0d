/*
 * Reasons a connection attempt can fail; UNKNOWN catches any other cause.
 */
package cz.talsator.monitoring.messenger.models

enum class ConnectError {
  ALREADY_CONNECTED, ALREADY_CONNECTING, UNKNOWN_HOST, SECURITY, UNKNOWN
}
