/*
 * Wraps one WebRTC peer connection to a single remote peer. At construction it creates the
 * connection with one local audio and one local video track, and captures the matching remote
 * receiver tracks. Offer and answer exchange follows a polite/impolite role that comes from
 * comparing the two ids. WebRTC observer callbacks are re-dispatched onto the given coroutine
 * scope, where they update cached states, feed the reconnector and reach the listener. Remote
 * candidates that arrive before a remote description are buffered and flushed once setRemoteSdp
 * succeeds. After close(), every public operation is refused.
 */
package cz.talsator.monitoring.webrtc.peerconnection

import cz.talsator.monitoring.webrtc.models.MediaSources
import cz.talsator.monitoring.webrtc.models.MediaTracks
import cz.talsator.monitoring.webrtc.models.OfferState
import cz.talsator.monitoring.webrtc.models.PeerConnectionServers
import cz.talsator.monitoring.webrtc.models.ReconnecterSettings
import cz.talsator.monitoring.webrtc.models.prettyPrintable
import cz.talsator.monitoring.webrtc.peerconnection.factories.RtcConfigurationFactory
import cz.talsator.monitoring.webrtc.peerconnection.factories.RtcMediaConstraintsFactory
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import timber.log.Timber
import webrtc.signaling.addIceCandidate
import webrtc.signaling.findAudioTrack
import webrtc.signaling.findVideoTrack
import webrtc.signaling.setLocalDescription
import webrtc.signaling.setRemoteDescription
import webrtc.signaling.shouldIgnoreSdp

/**
 * The id names this side and peerId names the remote side; both feed the log label and the
 * polite-role comparison. iceServers and reconnecterSettings are used only during init. The scope
 * runs every observer callback and every asynchronous completion.
 */
class PeerConnectionWrapper(
    id: String,
    val peerId: String,
    iceServers: PeerConnectionServers,
    listener: PeerConnectionListener?,
    private val scope: CoroutineScope,
    reconnecterSettings: ReconnecterSettings,
) : KoinComponent {

    // // MARK: Init stage Properties and Methods region

    private val connectionId = id
    /**
     * Prefix for every log line, e.g. id "a" and peer "b" give "a->b".
     */
    private val connectionLabel: String get() = "$connectionId->$peerId"
    /**
     * Resolved through Koin on first access, which happens in init when the connection and tracks
     * are created.
     */
    private val factoryLazy: Lazy<PeerConnectionFactory> = inject()
    private val peerConnectionFactory: PeerConnectionFactory get() = factoryLazy.value
    /**
     * Assigned in init before the peer connection exists, so observer coroutines always find it
     * set.
     */
    private lateinit var reconnecter: PeerConnectionReconnector
    private val peerConnection: PeerConnection
    /**
     * Filled in init with every transceiver present after both local tracks are added.
     */
    private val transceivers: MutableList<RtpTransceiver> = mutableListOf()

    private val mediaSourcesLazy: Lazy<MediaSources> = inject()
    private val mediaSources: MediaSources get() = mediaSourcesLazy.value

    /**
     * Assigned once in init, pairing the local tracks with the remote receiver tracks.
     */
    val mediaTracks: MediaTracks
    /**
     * Its isMakingOffer and isSettingRemoteSdp flags keep only one local description and one
     * remote description in flight at a time.
     */
    val offerState = OfferState()

    /**
     * Updated only from onConnectionChange on the scope; close() does not set it to CLOSED itself.
     */
    internal var connectionState = PeerConnection.PeerConnectionState.NEW
        private set

    internal var iceConnectionState = PeerConnection.IceConnectionState.NEW
        private set

    private var signalingState = PeerConnection.SignalingState.STABLE
    private var iceGatheringState = PeerConnection.IceGatheringState.NEW
    private var disposed = false
    /**
     * True after close() or once WebRTC reports CLOSED; every public entry point and
     * setLocalSdpInternal check it first.
     */
    private val isClosed: Boolean get() = disposed || connectionState == PeerConnection.PeerConnectionState.CLOSED
    /**
     * Set as the last step of init so renegotiate refuses calls that arrive earlier, such as an
     * onRenegotiationNeeded raised while tracks are being added.
     */
    private var initialized = false

    var listener: PeerConnectionListener? = listener
        set(value) {
            field = value
        }

    /**
     * Holds remote candidates received while no remote description is set; setRemoteSdp drains it
     * after a successful apply.
     */
    private var pendingCandidates: MutableList<IceCandidate> = mutableListOf()

    /**
     * Kept only so close() can drop the reference; the reconnector receives the same object
     * directly.
     */
    private var reconnecterDelegate: PeerConnectionReconnector.ConnectionListener? = null

    /**
     * Each handled callback launches on scope, so the cached state fields are written there, and a
     * null argument ends the coroutine silently. Callbacks with empty bodies are ignored.
     */
    private val peerConnectionObserver =
        object : PeerConnection.Observer {

            override fun onAddStream(stream: MediaStream?) {
            }

            override fun onAddTrack(
                receiver: RtpReceiver?,
                streams: Array<out MediaStream>?,
            ) {
            }

            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
                scope.launch {
                    newState ?: return@launch
                    Timber.tag("rtc").i("$connectionLabel - RTC PEER CONNECTION STATE CHANGED: new state: $newState")
                    Timber.tag("rtcEvent").d("$connectionLabel - connectionstatechange")
                    Timber.tag("rtcEvent").v("$connectionLabel - state - $newState")
                    // The state is cached before the reconnector and listener run, so they read
                    // the new value through getIceConnectionState or toString.
                    connectionState = newState
                    reconnecter.onPeerConnectionStateChanged(newState)
                    this@PeerConnectionWrapper.listener?.onConnectionStateChange(this@PeerConnectionWrapper, newState)
                }
            }

            override fun onDataChannel(channel: DataChannel?) {
            }

            // Locally gathered candidates go to the listener, which signals them to the peer.
            override fun onIceCandidate(candidate: IceCandidate?) {
                scope.launch {
                    candidate ?: return@launch
                    Timber.tag("rtc").i("$connectionLabel - RTC generated new ICE candidate")
                    Timber.tag("rtcEvent").d("$connectionLabel - icecandidate")
                    Timber
                        .tag("rtcEventCandidate")
                        .v(
                            "$connectionLabel - ${
                                candidate.prettyPrintable()
                            }",
                        )
                    this@PeerConnectionWrapper.listener?.onIceCandidate(this@PeerConnectionWrapper, candidate)
                }
            }

            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
                scope.launch {
                    candidates ?: return@launch
                    Timber.tag("rtc").i("$connectionLabel - RTC didRemove ICE candidates")
                    Timber.tag("rtcEvent").d("$connectionLabel - remove icecandidate")
                    val tag = "rtcEventCandidate"
                    val candidatesData = candidates.joinToString("\n") { it.prettyPrintable() }
                    Timber.tag(tag).v("$connectionLabel - $candidatesData")
                    this@PeerConnectionWrapper.listener?.onIceCandidatesRemoved(this@PeerConnectionWrapper, candidates.toList())
                }
            }

            // ICE state goes only to the reconnector, which reads it back through
            // getIceConnectionState; the listener is not told.
            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                scope.launch {
                    state ?: return@launch
                    Timber.tag("rtc").i("$connectionLabel - RTC ICE CONNECTION STATE CHANGED: new state: $state")
                    Timber.tag("rtcEvent").d("$connectionLabel - iceconnectionstatechange")
                    Timber.tag("rtcEvent").v("$connectionLabel - state - $state")
                    iceConnectionState = state
                    reconnecter.onIceConnectionStateChanged(state)
                }
            }

            override fun onIceConnectionReceivingChange(receiving: Boolean) {
            }

            override fun onIceGatheringChange(
                newState: PeerConnection.IceGatheringState?,
            ) {
                scope.launch {
                    newState ?: return@launch
                    Timber.tag("rtc").i("$connectionLabel - RTC GATHERING STATE CHANGED: new state: $newState")
                    Timber.tag("rtcEvent").d("$connectionLabel - icegatheringstatechange")
                    Timber.tag("rtcEvent").v("$connectionLabel - state - $newState")
                    iceGatheringState = newState
                }
            }

            override fun onRemoveStream(stream: MediaStream?) {
            }

            // WebRTC-initiated renegotiation passes through the same initialized, closed and role
            // checks as any other caller.
            override fun onRenegotiationNeeded() {
                scope.launch {
                    Timber.tag("rtc").i("$connectionLabel - negotiationNeeded")
                    Timber.tag("rtcEvent").d("$connectionLabel - peerconnection shouldNegotiate")
                    renegotiate()
                }
            }

            override fun onSignalingChange(newState: PeerConnection.SignalingState?) {
                scope.launch {
                    newState ?: return@launch
                    Timber.tag("rtc").i("$connectionLabel - RTC SIGNALING STATE CHANGED: new state: $newState")
                    Timber.tag("rtcEvent").d("$connectionLabel - signalingstatechange")
                    Timber.tag("rtcEventCandidate").v("$connectionLabel - state - $newState")
                    signalingState = newState
                }
            }
        }

    // //MARK: Init

    init {
        // Bridges the reconnector back into this wrapper. Its closeConnection renegotiates in
        // place rather than closing, and onDisconnectedTooLong leaves the decision to the
        // listener.
        val connectionListener =
            object : PeerConnectionReconnector.ConnectionListener {
                override fun getIceConnectionState() = iceConnectionState
                override fun closeConnection() {
                    Timber.tag("rtc").d("$connectionLabel - Reconnecter triggered renegotiation")
                    renegotiate()
                }

                override fun onDisconnectedTooLong() {
                    Timber.tag("rtc").w("$connectionLabel - Peerconnection is going force reconnect!")
                    this@PeerConnectionWrapper.listener?.onRenegotiationNeeded(this@PeerConnectionWrapper)
                }
            }
        reconnecterDelegate = connectionListener
        reconnecter = PeerConnectionReconnector(scope, connectionListener, reconnecterSettings)
        val constraints = RtcMediaConstraintsFactory.createConstraints(false)
        val configuration = RtcConfigurationFactory.createConfiguration(iceServers)
        // Construction throws Error if the factory returns null.
        peerConnection =
            peerConnectionFactory.createPeerConnection(configuration, constraints, peerConnectionObserver)
                ?: throw Error("Unable to create PeerConnection for `$id`")
        // Random track ids avoid clashes between wrappers that share the same injected media
        // sources.
        val localAudioTrack =
            peerConnectionFactory.createAudioTrack("audio${UUID.randomUUID()}", mediaSources.audio)
        val localVideoTrack =
            peerConnectionFactory.createVideoTrack("video${UUID.randomUUID()}", mediaSources.video)
        // Both tracks are added under one stream id so the remote side receives them as one
        // stream.
        val streamId = "stream${UUID.randomUUID()}"
        peerConnection.addTrack(localAudioTrack, listOf(streamId))
        peerConnection.addTrack(localVideoTrack, listOf(streamId))
        // Each addTrack creates a transceiver whose receiver already holds a remote track. These
        // are collected here, and construction throws if no audio or video track is found among
        // them.
        val receivedTracks =
            mutableListOf<MediaStreamTrack>().apply {
                for (t in peerConnection.transceivers) {
                    t.receiver.track()?.run { add(this) }
                    transceivers.add(t)
                }
            }

        val remoteAudioTrack = receivedTracks.findAudioTrack() ?: throw Error("Unable to get audio track for `$connectionId`")

        val remoteVideoTrack = receivedTracks.findVideoTrack() ?: throw Error("Unable to get video track for `$connectionId`")

        mediaTracks =
            MediaTracks(
                localVideo = localVideoTrack,
                remoteVideo = remoteVideoTrack,
                localAudio = localAudioTrack,
                remoteAudio = remoteAudioTrack,
            )

        initialized = true
    }

    /**
     * Plain string comparison: with id "a" and peer "b" this side is polite and the peer,
     * comparing "b" < "a", is not. Equal ids make both sides impolite.
     */
    val isPolite: Boolean get() = this.connectionId < this.peerId

    // // MARK: PRIVATE METHODS region

    private fun setLocalSdpInternal(completion: ((Error?) -> Unit)?) {
        // A closed connection completes with null rather than an error, so callers still clear
        // their in-flight flags.
        if (isClosed) {
            Timber
                .tag("rtc")
                .w("$connectionLabel - Trying to setLocalSdp on closed connection - refused")
            completion?.invoke(null)
            return
        }
        Timber.tag("rtc").d("$connectionLabel - Trying to set local SDP")
        // The extension sets a local description on scope and reports a result that is folded
        // here. The reconnector is told of the restart once more on success, and the description
        // reaches the listener for signaling.
        peerConnection.setLocalDescription(scope) {
            reconnecter.onRestartRequested()
            it.fold(
                onSuccess = { localDescription ->
                    Timber.tag("rtc").d("$connectionLabel - ${localDescription?.type} created")
                    reconnecter.onRestartRequested()
                    listener?.onLocalDescription(this, localDescription)
                    completion?.invoke(null)
                },
                onFailure = { error ->
                    if (connectionState == PeerConnection.PeerConnectionState.CLOSED) {
                        Timber.tag("rtc").w("$connectionLabel - Trying to set localSDp while peerConnectionState is Closed")
                    }
                    completion?.invoke(Error(error))
                },
            )
        }
    }

    // // MARK: INTERNAL METHODS region

    fun addRemoteCandidate(candidate: IceCandidate) {
        // Refused silently after close; the candidate is not buffered.
        if (isClosed) {
            Timber
                .tag("rtc")
                .w("$connectionLabel - Trying to addRemoteCandidate to closed connection - refused")
            return
        }

        // With a remote description present the candidate is applied at once and failures are only
        // logged. Otherwise it waits in pendingCandidates.
        if (peerConnection.remoteDescription != null) {
            peerConnection.addIceCandidate(candidate, scope) { exception ->
                exception ?: return@addIceCandidate
                Timber.tag("rtc").d("$connectionLabel - Error applying ICE candidate - ${exception.message}")
            }
        } else {
            pendingCandidates.add(candidate)
        }
    }

    /**
     * Runs once: later calls stop at isClosed. The listener receives a CLOSED state before it is
     * cleared, so coroutines already queued on scope find no listener to call.
     */
    fun close() {
        Timber.tag("rtc").d("$connectionLabel - Peerconnection is going to close")
        if (isClosed) {
            Timber.tag("rtc").d("$connectionLabel - Peerconnection was closed before")
            return
        }
        disposed = true
        listener?.onConnectionStateChange(this, PeerConnection.PeerConnectionState.CLOSED)
        listener = null
        reconnecterDelegate = null
        reconnecter.dispose()
        peerConnection.close()
        peerConnection.dispose()
    }

    override fun toString(): String = "Wrapper: ID = $connectionId, peerId = $peerId, connectionState = $connectionState"

    /**
     * Unlike addRemoteCandidate this applies at once, with no check for a remote description.
     */
    fun removeRemoteCandidates(candidates: List<IceCandidate>) {
        if (isClosed) {
            Timber
                .tag("rtc")
                .w("$connectionLabel - Trying to removeRemoteCandidates on closed connection - refused")
            return
        }
        peerConnection.removeIceCandidates(candidates.toTypedArray())
    }

    /**
     * The polite side never builds an offer itself. It passes a null description to the listener
     * as a request for the peer to offer.
     */
    fun renegotiate() {
        if (!initialized) {
            Timber
                .tag("rtc")
                .w("$connectionLabel - Trying to renegotiate while init is not complete - refused")
            return
        }

        if (isClosed) {
            Timber
                .tag("rtc")
                .w("$connectionLabel - Trying to renegotiate on closed connection - refused")
            return
        }

        if (isPolite) {
            Timber
                .tag("rtc")
                .d("$connectionLabel - Sending empty sdp to signalise peer to send new offer back")
            reconnecter.onRestartRequested()
            listener?.onLocalDescription(this, null)
        } else {
            // Only one offer may be in flight. The flag is cleared in the completion whether the
            // local description succeeded, failed or was refused because the connection closed.
            if (offerState.isMakingOffer) {
                return
            }
            offerState.isMakingOffer = true

            Timber.tag("rtc").d("$connectionLabel - Making offer/answer")
            setLocalSdpInternal { offerState.isMakingOffer = false }
        }
    }

    /**
     * Applies one remote description at a time. Null means the polite peer asks this side to
     * offer. An offer is answered by setting a local description, while an answer ends the
     * exchange.
     */
    fun setRemoteSdp(
        remoteSdp: SessionDescription?,
        completion: ((Error?) -> Unit)? = null,
    ) {
        // A description that arrives while another is being applied is dropped, not queued, and
        // the caller gets a null error.
        if (offerState.isSettingRemoteSdp) {
            Timber
                .tag("rtc")
                .w("$connectionLabel - Trying to setRemoteSdp while another on is stil applying")
            completion?.invoke(null)
            return
        }

        if (isClosed) {
            Timber
                .tag("rtc")
                .w("$connectionLabel - Trying to setRemoteSdp on closed connection - refused")
            completion?.invoke(null)
            return
        }

        offerState.isSettingRemoteSdp = true
        reconnecter.onRestartRequested()

        // The flag is cleared before renegotiate, since renegotiate only checks isMakingOffer and
        // may start an offer straight away.
        if (remoteSdp == null) {
            Timber
                .tag("rtc")
                .d("$connectionLabel - Peer didn't send SDP (polite) - so generate offer instead")
            offerState.isSettingRemoteSdp = false
            renegotiate()
            completion?.invoke(null)
            return
        }

        Timber.tag("rtc").d("$connectionLabel - Trying to set remote SDP - ${remoteSdp.type}")

        // The extension decides from offerState and the role whether an incoming offer collides
        // with one being made; an ignored description completes without error.
        if (peerConnection.shouldIgnoreSdp(remoteSdp, offerState, isPolite)) {
            Timber.tag("rtc").d("$connectionLabel - Ignoring ${remoteSdp.type} - collision")
            offerState.isSettingRemoteSdp = false
            completion?.invoke(null)
            return
        }

        peerConnection.setRemoteDescription(remoteSdp, scope) { exception ->
            reconnecter.onRestartRequested()

            // On failure the flag is cleared and the exception goes to the caller; buffered
            // candidates stay queued.
            exception?.run {
                offerState.isSettingRemoteSdp = false
                Timber
                    .tag("rtc")
                    .e("$connectionLabel - Unable to set remote sdp: ${exception.message}")
                completion?.invoke(exception)
                return@setRemoteDescription
            }

            // The remote description is now set, so each buffered candidate is applied directly
            // instead of being queued again.
            pendingCandidates.forEach(::addRemoteCandidate)
            pendingCandidates.clear()

            if (remoteSdp.type != SessionDescription.Type.OFFER) {
                Timber.tag("rtc").d("$connectionLabel - We are done - answer received")
                offerState.isSettingRemoteSdp = false
                completion?.invoke(null)
                return@setRemoteDescription
            }
            // isSettingRemoteSdp stays true until the answer's local description completes, which
            // blocks another remote description in between.
            setLocalSdpInternal(
                completion = { err ->
                    offerState.isSettingRemoteSdp = false
                    completion?.invoke(err)
                },
            )
        }
    }
}
