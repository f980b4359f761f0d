/*
 * A closed set of signalling payloads: one session description, or a batch of ICE candidates.
 */
package cz.talsator.monitoring.webrtc.models

import org.webrtc.IceCandidate

sealed class RtcMessageData {
    data class SessionDescription(val sessionDescription: org.webrtc.SessionDescription) :
        RtcMessageData()

    data class IceCandidates(val candidates: List<IceCandidate>) : RtcMessageData()
}
