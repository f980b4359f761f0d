/*
 * A sealed set of control payloads, one data class per setting or action, so a when over a
 * ControlMessageData can be exhaustive without an else branch.
 */
package cz.talsator.monitoring.messenger.models

import cz.talsator.monitoring.device.models.Orientation

sealed class ControlMessageData {
  data class Audio(
      val enable: Boolean,
  ) : ControlMessageData()

  data class Video(
      val enable: Boolean,
  ) : ControlMessageData()

  /**
   * The torch level is a Byte, so it can only hold values from -128 to 127.
   */
  data class Torch(
      val value: Byte,
  ) : ControlMessageData()

  data class AudioThreshold(
      val audioThreshold: Int,
  ) : ControlMessageData()

  data class WhiteNoise(
      val noiseId: String?,
      val volume: Float
  ) : ControlMessageData()

  /**
   * Every flag defaults to true, so any flag left out when building this stays enabled.
   */
  data class Notifications(
      val batteryCharging: Boolean = true,
      val batteryLowLevel: Boolean = true,
      val childDisconnect: Boolean = true,
      val childAwake: Boolean = true,
      val mobileDataWarning: Boolean = true,
      val motionDetected: Boolean = true
  ) : ControlMessageData()

  data class SwapCamera(
      val deviceCameraOrientation: Orientation?
  ) : ControlMessageData()

  data class TakeSnapshot(
      val subjectId: String
  ) : ControlMessageData()

  data class MotionDetectionSettings(
      val enable: Boolean
  ) : ControlMessageData()
}
