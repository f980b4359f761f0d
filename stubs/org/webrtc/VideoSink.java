// Stand-in for org.webrtc (no build of it is served for the JVM): a receiver of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
