// Stand-in for org.webrtc (no build of it is served for the JVM): a video codec.
package org.webrtc;

public class VideoCodecInfo {
    public final String name;

    public VideoCodecInfo(String name) {
        this.name = name;
    }
}
