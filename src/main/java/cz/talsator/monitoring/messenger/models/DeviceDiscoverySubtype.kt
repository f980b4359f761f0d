/*
 * Lists discovery subtypes with their wire strings; toString gives the wire form and stringToEnum
 * reverses it, returning null for unknown text.
 */
package cz.talsator.monitoring.messenger.models

enum class DeviceDiscoverySubtype(private val value: String) {
  PING("ping"),
  PONG("pong"),
  BYE("bye"),
  /**
   * Its wire string is "deviceDeleted", which differs from the constant's name.
   */
  KICK("deviceDeleted"),
  MONITORING_ACCEPTED("monitoringAccepted"),
  MONITORING_REJECTED("monitoringRejected"),
  DEVICE_UPDATED("deviceUpdated"),
  SNAPSHOT("snapshot"),
  CALL_TO_MONITOR("callToMonitor");

  override fun toString(): String {
    return value
  }

  companion object {
    fun stringToEnum(value: String): DeviceDiscoverySubtype? {
      return values().find { it.value == value }
    }
  }
}
