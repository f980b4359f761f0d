package cz.talsator.monitoring.messenger.models

/**
 * Subtypes of the status messages the baby station publishes (retained) on <subjectId>/status/<subtype>;
 * toString returns the wire value.
 */
enum class StatusSubtype(private val value: String) {
  /**
   * Values must stay unique, since stringToEnum returns the first match.
   */
  STATE("state"),
  AUDIO_LEVEL("audioLevel"),
  AUDIO_THRESHOLD("audioThreshold"),
  TORCH("torch"),
  TORCH_AVAILABLE("torchAvailable"),
  CURRENT_CAMERA_ID("currentCameraId"),
  BATTERY("battery"),
  NOTIFICATIONS_SETTINGS("notificationsSettings"),
  MOTION_DETECTION_SETTINGS("motionDetectionSettings"),
  CONNECTIVITY("connectivity"),
  WHITE_NOISE("whiteNoise"),
  VPN("vpn"),
  MOTION("motion");

  /**
   * Templates insert the wire value directly, so topic strings can use the constant.
   */
  override fun toString(): String = value

  /**
   * The lookup scans all thirteen values on each call.
   */
  companion object {
    /**
     * Null for an unknown subtype string.
     */
    fun stringToEnum(value: String): StatusSubtype? = values().firstOrNull { it.value == value }
  }
}
