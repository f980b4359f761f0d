// Stand-in for org.webrtc (no build of it is served for the JVM): a video track; while enabled it passes the
// frames of its source to its sinks (a remote track has no source and so no frames).
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id, VideoSource source) {
        super(id, "video");
        if (source != null) source.tracks.add(this);
    }

    /**
     * Accepts null, which org.webrtc rejects by throwing.
     */
    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        if (!enabled()) return;
        for (VideoSink sink : sinks) sink.onFrame(frame);
    }
}
