package cz.talsator.monitoring.webrtc.peerconnection.factories

import cz.talsator.monitoring.webrtc.models.PeerConnectionServers
import org.webrtc.PeerConnection

internal object RtcConfigurationFactory {

    /**
     * Creates [PeerConnection.RTCConfiguration] to be used when creating connection.
     * @param iceServers WebRTC servers configuration
     * @return Properly configured rtc configuration
     */
    fun createConfiguration(iceServers: PeerConnectionServers): PeerConnection.RTCConfiguration =
        PeerConnection.RTCConfiguration(iceServers.getAllServers()).apply {
            // Unified Plan SDP semantics are used for offers and answers.
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            allowCodecSwitching = false
            // An offer that arrives while a local offer is pending rolls that offer back instead
            // of failing.
            enableImplicitRollback = true
            // Candidates keep being gathered after the first set, so network changes can be picked
            // up without a full restart.
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        }
}
