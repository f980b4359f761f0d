/*
 * Sealed RTC payloads: a session description or a list of ICE candidates. IceCandidate itself is
 * not a subtype.
 */
package cz.talsator.monitoring.messenger.models

sealed class RtcMessageData {
  data class SessionDescription(val type: String, val description: String): RtcMessageData()
  data class IceCandidates(val candidates: List<IceCandidate>): RtcMessageData()
  data class IceCandidate(val sdp: String, val sdpMLineIndex: Int, val sdpMid: String, val serverUrl: String)
}
