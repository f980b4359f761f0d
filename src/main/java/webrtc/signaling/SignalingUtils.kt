/*
 * Turns PeerConnection's observer callbacks into completion lambdas that run inside a given
 * CoroutineScope, picks the first audio or video track from a list, and decides whether an
 * incoming session description should be dropped. The description setters report only the set
 * step, and their create callbacks do nothing. shouldIgnoreSdp combines an answer check against
 * the signaling state with an offer check that uses the caller's OfferState and polite flag.
 */
package webrtc.signaling

import cz.talsator.monitoring.webrtc.models.OfferState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.webrtc.AddIceObserver
import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack
import timber.log.Timber

/**
 * Each outcome is passed on by launching a coroutine in scope rather than calling completion
 * inside the observer callback, and a null Error means success.
 */
fun PeerConnection.addIceCandidate(candidate: IceCandidate, scope: CoroutineScope, 
                                           completion: (Error?) -> Unit) {
    addIceCandidate(candidate, object : AddIceObserver {
        override fun onAddSuccess() {
            scope.launch { completion(null) }
        }

        override fun onAddFailure(message: String?) {
            scope.launch { completion(Error(message ?: "Unable to set ice candidate")) }
        }

    })
}

fun List<MediaStreamTrack>.findAudioTrack(): AudioTrack? {
    // null comes when no track has this kind, or from a matching track that is not an
    // AudioTrack.
    return this.firstOrNull { track -> track.kind() == "audio" } as? AudioTrack
}

fun List<MediaStreamTrack>.findVideoTrack(): VideoTrack? {
    // null means no video track exists or the match was not a VideoTrack.
    return this.firstOrNull { track -> track.kind() == "video" } as? VideoTrack
}

/**
 * No description is passed in, so the success result carries the connection's localDescription,
 * which is read only after onSetSuccess fires.
 */
fun PeerConnection.setLocalDescription(scope: CoroutineScope, completion: (Result<SessionDescription?>) -> Unit) {
    setLocalDescription(object : SdpObserver {
        override fun onCreateSuccess(description: SessionDescription?) {
        }

        override fun onSetSuccess() {
            scope.launch { completion(Result.success(localDescription)) }
        }

        override fun onCreateFailure(message: String?) {
        }

        override fun onSetFailure(message: String?) {
            scope.launch { completion(Result.failure(Error(message ?: "Unable to set local description"))) }
        }
    })
}

/**
 * completion gets null once sdp is applied, or an Error built from the failure message.
 */
fun PeerConnection.setRemoteDescription(sdp: SessionDescription, scope: CoroutineScope, completion: (Error?) -> Unit) {
    setRemoteDescription(object : SdpObserver {
        override fun onCreateSuccess(description: SessionDescription?) {
        }

        override fun onSetSuccess() {
            scope.launch { completion(null) }

        }

        override fun onCreateFailure(message: String?) {
        }

        override fun onSetFailure(message: String?) {
            scope.launch { completion(Error(message ?: "Unable to set local description")) }
        }
    }, sdp)
}
fun PeerConnection.shouldIgnoreSdp(sdp: SessionDescription, offerState: OfferState, polite: Boolean): Boolean {
    // Both checks run on every call, so each one that matches is logged even when the other one
    // already decides the result.
    val shouldIgnoreAnswer = shouldIgnoreAnswer(sdp)
    val shouldIgnoreOffer = shouldIgnoreOffer(sdp, offerState, polite)
    if (shouldIgnoreAnswer) {
        Timber.i("WebRtc MQTT: Should ignore answer.")
    }
    if (shouldIgnoreOffer) {
        Timber.i("WebRtc MQTT: Should ignore offer.")
    }
    return shouldIgnoreAnswer || shouldIgnoreOffer
}

// An answer is only expected while a local offer or provisional answer is pending.
private fun PeerConnection.shouldIgnoreAnswer(sdp: SessionDescription): Boolean {
    val state = signalingState()
    val isHaveLocalOffer = state == PeerConnection.SignalingState.HAVE_LOCAL_OFFER
    val isHaveLocalPranswer = state == PeerConnection.SignalingState.HAVE_LOCAL_PRANSWER
    val isHaveLocalOfferOrPrAnswer = isHaveLocalOffer || isHaveLocalPranswer
    val isAnswer = sdp.type == SessionDescription.Type.ANSWER || sdp.type == SessionDescription.Type.PRANSWER
    // For example, an ANSWER that arrives in STABLE returns true, the same ANSWER in
    // HAVE_LOCAL_OFFER returns false, and any OFFER returns false.
    return isAnswer && !isHaveLocalOfferOrPrAnswer
}

// The impolite peer drops an incoming offer when it is not ready to accept one.
private fun PeerConnection.shouldIgnoreOffer(sdp: SessionDescription, offerState: OfferState, polite: Boolean): Boolean {
    val isStable = signalingState() == PeerConnection.SignalingState.STABLE
    // This is true only when no local offer is in progress and the connection is either stable or
    // applying a remote description.
    val isOfferCollision = !offerState.isMakingOffer && (isStable || offerState.isSettingRemoteSdp)
    val isOffer = sdp.type == SessionDescription.Type.OFFER
    val shouldIgnoreOffer = isOffer && !isOfferCollision
    // A polite peer never ignores an offer here. For an impolite peer, an OFFER that arrives while
    // isMakingOffer is set returns true, and an OFFER in STABLE with no offer in progress returns
    // false.
    return !polite && shouldIgnoreOffer
}
