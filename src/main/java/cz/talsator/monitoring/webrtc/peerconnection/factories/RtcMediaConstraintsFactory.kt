/*
 * Builds offer MediaConstraints: each call creates a new object whose mandatory pairs ask for
 * audio and video, enable voice activity detection and set IceRestart from the argument, with
 * optional pairs taken from one shared list.
 */
package cz.talsator.monitoring.webrtc.peerconnection.factories

import org.webrtc.MediaConstraints

internal object RtcMediaConstraintsFactory {

    /**
     * Optional constraints added to every created [MediaConstraints].
     */
    private val optionalConstraints = listOf(
        MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"),
        MediaConstraints.KeyValuePair("googUseRtpMUX", "true")
    )

    /**
     * Creates [MediaConstraints] with IceRestart option.
     *
     * @param iceRestart If true, new ice connection should be used
     * @return [MediaConstraints] with ice restart info.
     */
    fun createConstraints(iceRestart: Boolean): MediaConstraints =
        MediaConstraints().apply {
            // Only IceRestart varies between calls, e.g. createConstraints(true) adds
            // IceRestart=true and false adds IceRestart=false.
            mandatory.addAll(
                listOf(
                    OfferToReceiveVideo,
                    OfferToReceiveAudio,
                    if (iceRestart) IceRestartEnabled else IceRestartDisabled,
                    VoiceActivityDetectionEnabled
                )
            )
            optional.addAll(optionalConstraints)
        }

    /**
     * Object properties are initialized when the object loads, so these exist before
     * createConstraints can run even though they are declared after it.
     */
    private val OfferToReceiveVideo = MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true")
    private val OfferToReceiveAudio = MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true")
    private val IceRestartEnabled = MediaConstraints.KeyValuePair("IceRestart", "true")
    private val IceRestartDisabled = MediaConstraints.KeyValuePair("IceRestart", "false")
    private val VoiceActivityDetectionEnabled = MediaConstraints.KeyValuePair("VoiceActivityDetection", "true")
}
