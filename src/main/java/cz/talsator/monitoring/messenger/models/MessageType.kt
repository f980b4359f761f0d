/*
 * Top-level message types with their wire strings; device discovery is sent as "info", and
 * stringToEnum returns null for unknown input.
 */
package cz.talsator.monitoring.messenger.models

enum class MessageType(private val value: String) {
  DEVICE_DISCOVERY("info"),
  STATUS("status"),
  CONTROL("control"),
  RTC("rtc"),
  PAIRING("pairing");

  override fun toString() = value

  companion object {
    fun stringToEnum(value: String) = values().find { it.value == value }
  }
}
