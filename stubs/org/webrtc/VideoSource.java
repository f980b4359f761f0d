// Stand-in for org.webrtc (no build of it is served for the JVM): a video source; the frames its capturer
// observer receives go to every track made from it.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final CapturerObserver capturerObserver = frame -> {
        for (VideoTrack track : tracks) track.deliver(frame);
    };

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
