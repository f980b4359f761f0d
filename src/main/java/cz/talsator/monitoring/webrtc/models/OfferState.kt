/*
 * Two mutable flags, both false by default, for remote SDP setting and offer making.
 */
package cz.talsator.monitoring.webrtc.models

data class OfferState(
    var isSettingRemoteSdp: Boolean = false,
    var isMakingOffer: Boolean = false
)
