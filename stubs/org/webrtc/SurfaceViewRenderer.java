// Stand-in for org.webrtc (no build of it is served for the JVM): a view that renders video. It draws
// nothing; it reports the first frame and each new frame size to the events given to init.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink, RendererCommon.RendererEvents {
    private volatile RendererCommon.RendererEvents events;
    private int width;
    private int height;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void release() {
        events = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents rendererEvents = events;
        VideoFrame.Buffer buffer = frame.getBuffer();
        // A change of rotation alone is not reported here, where WebRTC reports it too.
        if (rendererEvents == null || (buffer.getWidth() == width && buffer.getHeight() == height)) return;
        if (width == 0) rendererEvents.onFirstFrameRendered();
        width = buffer.getWidth();
        height = buffer.getHeight();
        rendererEvents.onFrameResolutionChanged(width, height, frame.getRotation());
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    }
}
