/*
 * Reports a WebRTC error and ICE candidates together with device details.
 */
package cz.talsator.monitoring.network.models

import android.os.Build

/**
 * By default, device and os are filled from Build values such as the manufacturer, model and SDK
 * level.
 */
data class WebRTCReportRequest(
  val connectionType: String?,
  val iceCandidates: String,
  val webRTCError: String,
  val device: String? = "${Build.MANUFACTURER} ${Build.MODEL}",
  val os: String? = "Android ${Build.VERSION.SDK_INT}",
)
