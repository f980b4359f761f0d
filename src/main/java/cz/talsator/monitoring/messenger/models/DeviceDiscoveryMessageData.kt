/*
 * Payload shapes for device-discovery messages: a sealed hierarchy of four data classes (a device
 * description, a monitoring call, a kick and a snapshot reference) plus the wire strings for
 * rejection reasons.
 */
package cz.talsator.monitoring.messenger.models

import android.os.Build
import cz.talsator.monitoring.device.models.AppState
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.Platform
import org.joda.time.DateTime

sealed class DeviceDiscoveryMessageData {
  /**
   * When the caller omits them, deviceName falls back to the running device's model and appState
   * falls back to FOREGROUND.
   */
  data class Device(
      val version: String,
      val platform: Platform,
      val role: DeviceRole,
      val subjectIds: Set<String>,
      val coreVersion: String?,
      val deviceName: String = Build.MODEL,
      val appState: AppState = AppState.FOREGROUND
  ) :
      DeviceDiscoveryMessageData()

  data class CallToMonitor(
      val subjectId: String,
      val deviceId: String
  ) : DeviceDiscoveryMessageData()

  data class Kick(val deviceId: String) : DeviceDiscoveryMessageData()
  data class SnapshotData(val subjectId: String, val md5: String, val date: DateTime) :
      DeviceDiscoveryMessageData()

  enum class RejectionReason(private val value: String) {
    IS_MASTER("isMaster"),
    IS_SLAVE("isSlave"),
    MISSING_PERMISSIONS("missingPermissions");

    override fun toString(): String {
      return value
    }

    companion object {
      /**
       * The match on the wire string is exact and case-sensitive, so "isSlave" gives IS_SLAVE and
       * any unknown text yields null.
       */
      fun stringToEnum(value: String): RejectionReason? {
        return values().find { it.value == value }
      }
    }
  }
}
