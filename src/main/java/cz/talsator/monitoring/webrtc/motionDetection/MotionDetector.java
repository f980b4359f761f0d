/*
 * Turns a WebRTC video track into a flow of motion values.
 */
package cz.talsator.monitoring.webrtc.motionDetection;

import kotlinx.coroutines.flow.Flow;

import org.webrtc.VideoTrack;

public interface MotionDetector {

    Flow<Double> observeMotion(VideoTrack track);
}
