package cz.talsator.monitoring.core.repositories.monitoring.webrtc

import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.network.models.ServersSettings
import cz.talsator.monitoring.webrtc.models.MediaTracks
import cz.talsator.monitoring.webrtc.models.RtcMessageData as WebRtcMessageData
import cz.talsator.monitoring.webrtc.models.RtcSubtype as WebRtcSubtype
import kotlinx.coroutines.CoroutineScope
import org.webrtc.PeerConnection
import app.rtc.manager.PeerConnectionManager
import app.rtc.manager.PeerConnectionManagerListener
import lorrodex.toMessengerData
import lorrodex.toMessengerSubtype
import lorrodex.toPeerConnectionServers
import lorrodex.toWebRtcData
import lorrodex.toWebRtcSubtype
import timber.log.Timber

/**
 * Controls [PeerConnectionManager] and passes its events to the [listener] property.
 */
class WebrtcMonitoringRepositoryImpl(
    localDeviceId: String,
    serversSettings: ServersSettings,
    coroutineScope: CoroutineScope,
) {
    /**
     * Built on first use, so nothing is created until a method is called. managerListener is
     * declared after this, but it is initialized by the time this lazy block runs, because the
     * block runs only after construction.
     */
    private val manager by lazy {
        PeerConnectionManager(
            localDeviceId,
            serversSettings.toPeerConnectionServers(),
            managerListener,
            coroutineScope
        )
    }

    /**
     * Inner class so its callbacks read the current listener value. After close sets that value to
     * null, events are dropped silently.
     */
    private val managerListener = ManagerEventListener()

    var listener: WebrtcListener? = null

    /**
     * Connects to the peer device unless a connection to it already exists.
     *
     * @param peerDeviceId Device id to connect to
     */
    fun connectTo(peerDeviceId: String) {
        // An existing connection to this device is reused, so repeated calls do not open
        // duplicates.
        if (manager.getPeerConnection(peerDeviceId) == null) {
            Timber.tag("rtc").i("Trying to connect to $peerDeviceId")
            // The callback only logs. Media and state reach the listener through managerListener,
            // not through this callback.
            manager.connect(peerDeviceId) { peerConnection ->
                Timber.tag("rtc").i("Peer connection finished with state ${peerConnection?.connectionState}")
            }
        } else {
            Timber.tag("rtc").i("No need for connection to `$peerDeviceId` - it is connected")
        }
    }

    /**
     * Disconnect all opened webrtc connections
     *
     */
    fun disconnectAll() {
        // Stops the connections but keeps the manager and listener, so connectTo can be called
        // again afterwards.
        manager.stopAll()
    }

    /**
     * Closes webrtc connections and disconnect all observers
     *
     */
    fun close() {
        // Release the manager before clearing the listener, so events fired during release still
        // reach the listener. If close is called before any other method, the lazy manager is
        // created here only to be released.
        manager.release()

        listener = null
    }


    /**
     * Get [MediaTracks] by deviceId
     *
     * @param deviceId Device id of the peer connection
     * @return The media tracks, or null when there is no connection to the device
     */
    fun getMediaTracks(deviceId: String): MediaTracks? {
        return manager.getPeerConnection(deviceId)?.mediaTracks
    }

    /**
     * Forward WebRTC message [RtcMessageData] of [RtcSubtype] from [sender] to be handled by the manager
     *
     * @param sender Device id the message came from
     * @param subtype The WebRTC subtype
     * @param data The WebRTC data
     */
    fun forwardRtcMessage(
        sender: String,
        subtype: RtcSubtype,
        data: RtcMessageData?,
    ) {
        Timber.tag("rtc").i("Forward Rtc message to be handled by PCM")

        // Messenger models and WebRTC models are separate types with the same names, so they are
        // converted in both directions. Null data stays null.
        manager.handleMessage(sender, subtype.toWebRtcSubtype(), data?.toWebRtcData())
    }

    private inner class ManagerEventListener : PeerConnectionManagerListener {
        override fun onMediaTracks(
            manager: PeerConnectionManager,
            mediaTracks: MediaTracks,
            fromDeviceId: String
        ) {
            Timber.tag("rtc").i("WebRTC connection handle media tracks")
            listener?.onMediaTracks(mediaTracks, fromDeviceId)
        }

        override fun onConnectionStateChanged(
            manager: PeerConnectionManager,
            state: PeerConnection.PeerConnectionState,
            fromDeviceId: String
        ) {
            Timber.tag("rtc").i("WebRTC connection state changed: $state")

            listener?.onConnectionStateChanged(state, fromDeviceId)
        }

        override fun onSendMessage(
            manager: PeerConnectionManager,
            subtype: WebRtcSubtype,
            data: WebRtcMessageData?,
            toDeviceId: String
        ) {
            Timber.tag("rtc").i("WebRTC send message: $subtype")
            // Outgoing signalling is not sent from here. It goes to the listener, which must
            // deliver it to toDeviceId, so with no listener attached the negotiation stalls.
            listener?.onSendMessage(toDeviceId, subtype.toMessengerSubtype(), data?.toMessengerData())
        }

        override fun onAllConnectionsClosed(manager: PeerConnectionManager) {
            Timber.tag("rtc").i("WebRTC all connections closed")
            listener?.onAllConnectionsClosed()
        }

        override fun onBye(manager: PeerConnectionManager, fromDeviceId: String) {
            Timber.tag("rtc").i("WebRTC bye received")
            listener?.onBye(fromDeviceId)
        }
    }
}
