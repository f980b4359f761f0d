/*
 * Declares the callbacks a PeerConnectionManager raises; each one passes the manager first, so one
 * listener can serve several managers and tell them apart.
 */
package app.rtc.manager

import cz.talsator.monitoring.webrtc.models.MediaTracks
import cz.talsator.monitoring.webrtc.models.RtcMessageData
import cz.talsator.monitoring.webrtc.models.RtcSubtype
import org.webrtc.PeerConnection

/**
 * Events of a PeerConnectionManager; onSendMessage carries signalling that must reach toDeviceId.
 */
interface PeerConnectionManagerListener {
    fun onMediaTracks(manager: PeerConnectionManager, mediaTracks: MediaTracks, fromDeviceId: String)
    fun onConnectionStateChanged(manager: PeerConnectionManager, state: PeerConnection.PeerConnectionState, fromDeviceId: String)
    /**
     * data may be null for subtypes that carry no payload.
     */
    fun onSendMessage(manager: PeerConnectionManager, subtype: RtcSubtype, data: RtcMessageData?, toDeviceId: String)
    fun onAllConnectionsClosed(manager: PeerConnectionManager)
    fun onBye(manager: PeerConnectionManager, fromDeviceId: String)
}
