/*
 * Pairs the video source and audio source used together for one call.
 */
package cz.talsator.monitoring.webrtc.models

import org.webrtc.AudioSource
import org.webrtc.VideoSource

data class MediaSources(
    val video: VideoSource,
    val audio: AudioSource
)
