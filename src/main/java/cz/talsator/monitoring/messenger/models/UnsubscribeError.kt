package cz.talsator.monitoring.messenger.models

/**
 * Reason an unsubscribe failed: not connected, or any other cause.
 */
enum class UnsubscribeError {
  /**
   * DISCONNECTED means no connection existed when the unsubscribe was made.
   */
  DISCONNECTED,
  UNKNOWN
}
