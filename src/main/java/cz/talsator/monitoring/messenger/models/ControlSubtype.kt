/*
 * Control subtypes, each holding the exact string that toString returns and that stringToEnum
 * matches against.
 */
package cz.talsator.monitoring.messenger.models

enum class ControlSubtype(private val value: String) {
  AUDIO("audio"),
  VIDEO("video"),
  TORCH("torch"),
  PLAY_LULLABY("playLullaby"),
  AUDIO_THRESHOLD("audioThreshold"),
  NEXT_CAMERA("nextCamera"),
  WHITE_NOISE("whiteNoise"),
  TAKE_SNAPSHOT("takeSnapshot"),
  NOTIFICATIONS_SETTINGS("notificationsSettings"),
  MOTION_DETECTION_SETTINGS("motionDetectionSettings"),
  SPEAK_VIDEO("speakVideo");

  override fun toString(): String = value

  companion object {
    /**
     * Matching is exact and case-sensitive, so "audio" gives AUDIO, while "Audio" or any unlisted
     * string gives null.
     */
    fun stringToEnum(value: String): ControlSubtype? {
      return values().firstOrNull { it.value == value }
    }
  }
}
