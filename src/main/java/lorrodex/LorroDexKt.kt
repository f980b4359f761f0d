/*
 * Converts WebRTC signalling data between the messenger models and the webrtc models in both
 * directions, and turns server settings into peer connection servers. Each direction has a
 * top-level function that dispatches on whether the data is a session description or a list of ICE
 * candidates, and per-variant functions that build the other side's objects field by field.
 */
package lorrodex

import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.network.models.ServersSettings
import cz.talsator.monitoring.webrtc.models.PeerConnectionServers
import cz.talsator.monitoring.webrtc.models.ServerAddress
import java.util.Locale
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

internal fun cz.talsator.monitoring.webrtc.models.RtcMessageData.toMessengerData() = when (this) {
    is cz.talsator.monitoring.webrtc.models.RtcMessageData.SessionDescription -> toMessengerSessionDescription()
    is cz.talsator.monitoring.webrtc.models.RtcMessageData.IceCandidates -> toMessengerIceCandidates()
}

/**
 * The org.webrtc type's canonical form is uppercased with Locale.ROOT, so a canonical "offer"
 * becomes "OFFER".
 */
internal fun cz.talsator.monitoring.webrtc.models.RtcMessageData.SessionDescription.toMessengerSessionDescription() =
    RtcMessageData.SessionDescription(
        type = sessionDescription.type.canonicalForm().uppercase(Locale.ROOT),
        description = sessionDescription.description
    )

internal fun cz.talsator.monitoring.webrtc.models.RtcMessageData.IceCandidates.toMessengerIceCandidates() = RtcMessageData.IceCandidates(
    candidates = candidates.map {
        // Candidates keep their list order, and serverUrl is copied along with the SDP fields.
        RtcMessageData.IceCandidate(
            sdp = it.sdp,
            sdpMLineIndex = it.sdpMLineIndex,
            sdpMid = it.sdpMid,
            serverUrl = it.serverUrl
        )
    }
)

/**
 * Matches the enum constant by its toString name; the !! throws if stringToEnum yields null.
 */
internal fun cz.talsator.monitoring.webrtc.models.RtcSubtype.toMessengerSubtype() =
    RtcSubtype.stringToEnum(this.toString())!!

/**
 * Only STUN servers are mapped, and the settings field user becomes username.
 */
internal fun ServersSettings.toPeerConnectionServers() = PeerConnectionServers(
    stunServers = stunServers.map {
        ServerAddress(
            hostname = it.hostname,
            port = it.port,
            sslPort = it.sslPort,
            username = it.user,
            password = it.password
        )
    }
)

internal fun RtcMessageData.toWebRtcData() = when (this) {
    is RtcMessageData.SessionDescription -> toWebRtcSessionDescription()
    is RtcMessageData.IceCandidates -> toWebRtcIceCandidates()
}

/**
 * Lowercasing reverses the uppercase form used towards the messenger, so "ANSWER" becomes "answer"
 * before fromCanonicalForm parses it.
 */
internal fun RtcMessageData.SessionDescription.toWebRtcSessionDescription() =
    cz.talsator.monitoring.webrtc.models.RtcMessageData.SessionDescription(
        SessionDescription(
            SessionDescription.Type.fromCanonicalForm(
                this.type.lowercase(
                    Locale.getDefault()
                )
            ), this.description
        )
    )

internal fun RtcMessageData.IceCandidates.toWebRtcIceCandidates() = cz.talsator.monitoring.webrtc.models.RtcMessageData.IceCandidates(
    candidates = this.candidates.map {
        // The org.webrtc constructor takes sdpMid, sdpMLineIndex and sdp in that order.
        IceCandidate(
            it.sdpMid,
            it.sdpMLineIndex,
            it.sdp
        )
    }
)

/**
 * Same name-based lookup as toMessengerSubtype, in the opposite direction.
 */
internal fun RtcSubtype.toWebRtcSubtype() =
    cz.talsator.monitoring.webrtc.models.RtcSubtype.stringToEnum(
        this.toString()
    )!!
