/*
 * Formats an ICE candidate as an untrimmed multi-line string, printing unknown for a null sdp or
 * sdpMid.
 */
package cz.talsator.monitoring.webrtc.models

import org.webrtc.IceCandidate

fun IceCandidate.prettyPrintable(): String {
    return """
    candidate: sdp - ${sdp ?: "unknown"}
    sdpMLineIndex - $sdpMLineIndex
    sdpMid - ${sdpMid ?: "unknown"}
    """
}
