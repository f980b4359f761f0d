package cz.talsator.monitoring.messenger.models

/**
 * Payload of a status message; the subtype tells which class it is.
 */
sealed class StatusMessageData {
  data class Active(val activity: ActiveState) : StatusMessageData()

  data class AudioLevel(val audioLevel: Int) : StatusMessageData()

  data class AudioThreshold(val audioThreshold: Int) : StatusMessageData()

  /**
   * Brightness 0..100.
   */
  data class Torch(val value: Byte) : StatusMessageData()

  /**
   * The id is a String, like currentCameraId in onCameraChanged.
   */
  data class Camera(val id: String) : StatusMessageData()

  /**
   * Level in percent; the defaults stand until the first battery status arrives.
   */
  data class Battery(
      val level: Byte = 100,
      val state: BatteryState = BatteryState.STATE_UNKNOWN
  ) : StatusMessageData()

  /**
   * Every notification starts enabled.
   */
  data class Notifications(
      val batteryCharging: Boolean = true,
      val batteryLowLevel: Boolean = true,
      val childDisconnect: Boolean = true,
      val childAwake: Boolean = true,
      val mobileDataWarning: Boolean = true,
      val motionDetected: Boolean = true
  ) : StatusMessageData()

  data class MotionDetectionSettings(val enable: Boolean) : StatusMessageData()

  data class Connectivity(val type: ConnectivityState) : StatusMessageData()

  /**
   * This is the payload of StatusSubtype.VPN.
   */
  data class Vpn(val vpn: Boolean) : StatusMessageData()

  data class WhiteNoise(val noiseId: String?, val volume: Float) : StatusMessageData()

  /**
   * Timestamp in epoch milliseconds.
   */
  data class MotionData(val state: MotionState, val timestamp: Long) : StatusMessageData()
}
