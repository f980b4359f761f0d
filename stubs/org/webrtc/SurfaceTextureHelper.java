// Stand-in for org.webrtc (no build of it is served for the JVM): the capture thread's texture helper.
package org.webrtc;

public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}
