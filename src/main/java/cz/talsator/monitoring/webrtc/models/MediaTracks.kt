/*
 * Bundles the local and remote audio and video tracks of one call behind four flags. Each flag's
 * setter logs the new value, enables or disables the matching track, then stores the value. The
 * flag therefore always mirrors the last state pushed to its track.
 */
package cz.talsator.monitoring.webrtc.models

import org.webrtc.AudioTrack
import org.webrtc.VideoTrack
import timber.log.Timber

data class MediaTracks(
    val localVideo: VideoTrack,
    val remoteVideo: VideoTrack,
    val localAudio: AudioTrack,
    val remoteAudio: AudioTrack
) {
    var isWatchingVideo = false
        set(value) {
            Timber.v("isWatchingVideo=$value")
            remoteVideo.setEnabled(value)
            // The field is stored only after setEnabled returns, so if that call throws, the flag
            // keeps its old value.
            field = value
        }

    var isListeningAudio = false
        set(value) {
            Timber.v("isListeningAudio=$value")
            remoteAudio.setEnabled(value)
            field = value
        }

    var isSendingAudio = false
        set(value) {
            Timber.v("isSendingAudio=$value")
            localAudio.setEnabled(value)
            field = value
        }

    var isSendingVideo = false
        set(value) {
            Timber.v("isSendingVideo=$value")
            localVideo.setEnabled(value)
            field = value
        }

    init {
        // Go through the setters so every track starts out disabled
        isWatchingVideo = false
        isListeningAudio = false
        isSendingAudio = false
        isSendingVideo = false
    }
}
