package cz.talsator.monitoring.webrtc.motionDetection;

import kotlinx.coroutines.flow.d_2;

import org.webrtc.VideoTrack;

/**
 * Produces motion readings from a video track.
 */
public interface MotionDetector {

    /**
     * Emits motion values as Doubles for the given track.
     */
    d_2<Double> observeMotion(VideoTrack track);
}
