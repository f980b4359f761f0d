/*
 * Callback contract for WebRTC monitoring events, most of them keyed by the peer's device id.
 */
package cz.talsator.monitoring.core.repositories.monitoring.webrtc

import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.webrtc.models.MediaTracks
import org.webrtc.PeerConnection

/**
 * Events of WebrtcMonitoringRepositoryImpl; onSendMessage carries signalling that must reach toDeviceId.
 */
interface WebrtcListener {
    fun onMediaTracks(mediaTracks: MediaTracks, fromDeviceId: String)
    fun onConnectionStateChanged(state: PeerConnection.PeerConnectionState, fromDeviceId: String)
    /**
     * data is nullable, so a message of some subtype can be sent without a payload.
     */
    fun onSendMessage(toDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?)
    /**
     * Carries no device id because it concerns every connection at once.
     */
    fun onAllConnectionsClosed()
    fun onBye(fromDeviceId: String)
}
