// Stand-in for org.webrtc (no build of it is served for the JVM): what a capturer hands its frames to.
package org.webrtc;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
