package cz.talsator.monitoring.messenger.models

/**
 * Reason a subscribe failed: not connected, or any other cause.
 */
enum class SubscribeError {
  /**
   * DISCONNECTED means no connection existed when the subscribe was made.
   */
  DISCONNECTED,
  UNKNOWN
}
