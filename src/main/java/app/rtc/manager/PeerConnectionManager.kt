/*
 * Keeps one PeerConnectionWrapper per remote device id and acts as the signaling bridge between
 * those wrappers and the app. Incoming messages enter through handleMessage and are routed by
 * subtype to the wrapper keyed by the sender id. Wrapper events such as local SDP and ICE
 * candidates flow back through peerListener into notifyListener, which hands each outgoing message
 * to listener.onSendMessage. The peerConnections map is the shared state; only
 * getOrCreatePeerConnection and stopAll hold the instance lock while touching it.
 */
package app.rtc.manager

import cz.talsator.monitoring.webrtc.models.PeerConnectionServers
import cz.talsator.monitoring.webrtc.models.ReconnecterSettings
import cz.talsator.monitoring.webrtc.models.RtcMessageData
import cz.talsator.monitoring.webrtc.models.RtcMessageData.IceCandidates
import cz.talsator.monitoring.webrtc.models.prettyPrintable
import cz.talsator.monitoring.webrtc.models.RtcSubtype
import cz.talsator.monitoring.webrtc.peerconnection.PeerConnectionListener
import cz.talsator.monitoring.webrtc.peerconnection.PeerConnectionWrapper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

import timber.log.Timber

class PeerConnectionManager(
    private val localDeviceId: String,
    private val servers: PeerConnectionServers,
    var listener: PeerConnectionManagerListener?,
    private val scope: CoroutineScope,
    private val reconnecterSettings: ReconnecterSettings = ReconnecterSettings.DEFAULT
) {

    private val peerConnections: MutableMap<String, PeerConnectionWrapper> = mutableMapOf()

    /**
     * Handed to every wrapper created after this point; once release() nulls it, wrappers created
     * later get no callbacks.
     */
    private var peerListener: PeerConnectionListener? = object : PeerConnectionListener {

        override fun onLocalDescription(wrapper: PeerConnectionWrapper, description: SessionDescription?) {
            sendSessionDescription(description, wrapper.peerId)
        }

        override fun onIceCandidate(wrapper: PeerConnectionWrapper, candidate: IceCandidate) {
            sendIceCandidate(candidate, wrapper.peerId)
        }

        override fun onIceCandidatesRemoved(
            wrapper: PeerConnectionWrapper,
            candidates: List<IceCandidate>
        ) {
            sendIceCandidateRemoval(candidates, wrapper.peerId)
        }

        override fun onConnectionStateChange(
            wrapper: PeerConnectionWrapper,
            state: PeerConnection.PeerConnectionState
        ) {
            listener?.onConnectionStateChanged(this@PeerConnectionManager, state, wrapper.peerId)
        }

        // The wrapper is removed from the map first so that connect() below finds no entry and
        // builds a new wrapper instead of reusing the old one. If the id is already gone, as after
        // stopAll, remove returns null and nothing reconnects.
        override fun onRenegotiationNeeded(wrapper: PeerConnectionWrapper) {
            // Drop the old connection and open a fresh one to the same peer
            peerConnections.remove(wrapper.peerId)?.apply {
                val peer = this

                // The old wrapper is closed later on scope, so the replacement may already exist
                // and be negotiating before this close runs.
                scope.launch {
                    listener = null
                    peer.close()
                }

                connect(peer.peerId)
            }
        }
    }

    /**
     * Returns the stored wrapper when present. Otherwise it creates, stores and announces a new
     * one, and the lock keeps two concurrent calls for the same id from creating two wrappers.
     */
    @Synchronized
    private fun getOrCreatePeerConnection(peerDeviceId: String): PeerConnectionWrapper {
        Timber.tag("rtc").d("Peer connections before $peerConnections")
        val existingWrapper = peerConnections[peerDeviceId]
        if (existingWrapper != null) {
            Timber.tag("rtc").d("Getting existing peer connection for peer device $peerDeviceId")
            return existingWrapper
        }

        Timber.tag("rtc").d("PCM creating PeerConnection to deviceId: $peerDeviceId")
        val newWrapper = PeerConnectionWrapper(
            localDeviceId,
            peerDeviceId,
            servers,
            peerListener,
            scope,
            reconnecterSettings
        )
        peerConnections[peerDeviceId] = newWrapper
        // Runs on scope after this method returns, so the listener is read at that later time; if
        // it has been cleared by then, the tracks are not reported.
        scope.launch {
            listener?.onMediaTracks(this@PeerConnectionManager, newWrapper.mediaTracks, peerDeviceId)
        }

        Timber.tag("rtc").d("Peer connections after $peerConnections")

        return newWrapper
    }

    /**
     * Only informs the listener; the wrapper stays in the map and open.
     */
    private fun handleBye(peerId: String) {
        Timber.tag("rtc").d("PCM is about to process rtc bye message for: $peerId")

        if (peerConnections.containsKey(peerId)) {
            listener?.onBye(this@PeerConnectionManager, peerId)
        } else {
            Timber.tag("rtc").w("PCM processing failed - no PeerConnection for: $peerId")
        }
    }

    /**
     * ICE for an unknown sender is dropped rather than opening a connection, unlike SDP. ADD_ICE
     * adds candidates one call at a time, while REMOVE_ICE passes the whole list in a single call.
     */
    private fun handleIceMessage(sender: String, subtype: RtcSubtype, data: IceCandidates?) {
        Timber.tag("rtc").w("PCM is about to process rtc ice message for: $sender")

        val wrapper = peerConnections[sender]

        if (wrapper == null) {
            Timber.tag("rtc").w("PCM ice processing failed - no PeerConnection for `$sender`")
            return
        }

        if (data == null) {
            Timber.tag("rtc").w("PCM ice processing failed - no ice data for `$sender`")
            return
        }

        when (subtype) {
            RtcSubtype.ADD_ICE -> {
                for (candidate in data.candidates) {
                    Timber.tag("rtc").d("PCM - addIceCandidate for: $sender")
                    Timber.tag("rtcEventCandidate").v(candidate.prettyPrintable())
                    wrapper.addRemoteCandidate(candidate)
                }
            }

            RtcSubtype.REMOVE_ICE -> {
                for (candidate in data.candidates) {
                    Timber.tag("rtc").d("PCM - removeIceCandidate for: $sender")
                    Timber.tag("rtcEventCandidate").v(candidate.prettyPrintable())
                }
                wrapper.removeRemoteCandidates(candidates = data.candidates)
            }

            else -> Unit
        }
    }

    /**
     * Creates the wrapper if needed, so an SDP from a new peer opens a connection. A null
     * description is passed on as null.
     */
    private fun handleSessionDescription(
        peerDeviceId: String,
        sessionDescription: RtcMessageData.SessionDescription?
    ) = getOrCreatePeerConnection(peerDeviceId)
        .setRemoteSdp(sessionDescription?.sessionDescription)

    /**
     * A single candidate is wrapped in a one-item list so both add and remove use the same
     * IceCandidates payload.
     */
    private fun sendIceCandidate(candidate: IceCandidate, peerId: String) = notifyListener(
        RtcSubtype.ADD_ICE,
        IceCandidates(listOf(candidate)),
        peerId
    )

    private fun sendIceCandidateRemoval(candidates: List<IceCandidate>, peerId: String) =
        notifyListener(
            RtcSubtype.REMOVE_ICE,
            IceCandidates(candidates),
            peerId
        )

    /**
     * Every outgoing message funnels through here. With no listener set, the message is silently
     * dropped.
     */
    private fun notifyListener(
        subtype: RtcSubtype,
        data: RtcMessageData?,
        peerId: String
    ) {
        listener?.onSendMessage(
            this@PeerConnectionManager,
            subtype,
            data,
            peerId
        )
    }

    private fun sendSessionDescription(
        description: SessionDescription?,
        peerDeviceId: String
    ) = notifyListener(
        RtcSubtype.SDP,
        description?.let { RtcMessageData.SessionDescription(it) },
        peerDeviceId
    )

    /**
     * The callback runs synchronously. It receives null for the local id; otherwise it gets the
     * wrapper, which is renegotiated even when it already existed.
     */
    fun connect(peerDeviceId: String, callback: ((PeerConnectionWrapper?) -> Unit)? = null) {
        Timber.tag("rtc").d("PCM connecting and sending offer to deviceId: $peerDeviceId")

        if (peerDeviceId == localDeviceId) {
            Timber.tag("rtc").i("PCM trying to connect to localDevice")
            callback?.invoke(null)
            return
        }

        Timber.tag("rtc").d("PCM connecting and sending offer to deviceId: $peerDeviceId")
        val pc = getOrCreatePeerConnection(peerDeviceId).apply {
            renegotiate()
        }
        callback?.invoke(pc)
    }

    /**
     * Clears callbacks only; stored wrappers stay in the map and are not closed, which is
     * stopAll's job.
     */
    fun release() {
        peerListener = null
        listener = null
    }

    /**
     * Reads without the lock and returns null when no wrapper exists for the id.
     */
    fun getPeerConnection(peerDeviceId: String) = peerConnections[peerDeviceId]

    /**
     * Data of the wrong type becomes null through the as? casts. ICE handling then logs and
     * returns, while SDP passes null on. A null or other subtype is ignored.
     */
    fun handleMessage(sender: String, subtype: RtcSubtype?, data: RtcMessageData?) {
        Timber.tag("rtc")
            .d("PCM handling message. Sender: $sender. Subtype: $subtype. Data: $data.")
        if (sender == localDeviceId) {
            Timber.tag("rtc").i("PCM received own message - $subtype")
            return
        }
        when (subtype) {
            RtcSubtype.BYE -> handleBye(sender)
            RtcSubtype.ADD_ICE, RtcSubtype.REMOVE_ICE -> handleIceMessage(
                sender,
                subtype,
                data as? IceCandidates
            )
            RtcSubtype.SDP -> handleSessionDescription(sender, data as? RtcMessageData.SessionDescription)
            else -> Unit
        }
    }

    @Synchronized
    fun stopAll() {
        Timber.tag("rtc").d("Stop all peer connections")

        // The map is emptied before any close runs, so callbacks fired during closing see no
        // entries. For each wrapper, a BYE with null data is sent to its peer before the final
        // onAllConnectionsClosed.
        val copy = peerConnections.toMap()
        peerConnections.clear()

        copy.values.forEach { wrapper ->
            wrapper.apply {
                close()
                notifyListener(RtcSubtype.BYE, null, peerId = peerId)
            }
        }
        listener?.onAllConnectionsClosed(this)
    }
}
