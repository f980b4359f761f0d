// Stand-in for org.webrtc (no build of it is served for the JVM): a camera capturer. While capturing it
// delivers a blank 160x120 frame every 200 ms to its observer; the torch works where the camera has a
// flash unit.
package org.webrtc;

import android.content.Context;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CameraVideoCapturer {
    public interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    public interface TorchHandler {
        void onTorchError(String error);

        void onTorchSuccess();

        void onTorchUnsupported();
    }

    private static final ScheduledExecutorService camera = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera");
        thread.setDaemon(true);
        return thread;
    });

    private final Camera2Enumerator enumerator;
    private final CameraEventsHandler events;
    private String cameraId;
    private CapturerObserver observer;
    private ScheduledFuture<?> capture;

    CameraVideoCapturer(Camera2Enumerator enumerator, String cameraId, CameraEventsHandler events) {
        this.enumerator = enumerator;
        this.cameraId = cameraId;
        this.events = events;
    }

    /**
     * The helper and context are ignored here, unlike WebRTC, which delivers camera frames through
     * the SurfaceTextureHelper's texture.
     */
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver observer) {
        this.observer = observer;
    }

    /**
     * Width, height and framerate are ignored here, unlike WebRTC, which opens the camera at the
     * supported format closest to them.
     */
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capture != null) return;
        events.onCameraOpening(cameraId);
        events.onFirstFrameAvailable();
        capture = camera.scheduleAtFixedRate(() -> observer.onFrameCaptured(
                new VideoFrame(new VideoFrame.BlankBuffer(160, 120), 0, System.nanoTime())), 0, 200, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopCapture() {
        if (capture == null) return;
        capture.cancel(false);
        capture = null;
        events.onCameraClosed();
    }

    /**
     * The switch opens no camera and never reports onCameraSwitchError, unlike WebRTC, which can
     * fail a switch.
     */
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        cameraId = cameraName;
        switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
    }

    public void torch(boolean on, TorchHandler handler) {
        if (cameraId != null && enumerator.hasTorch(cameraId)) handler.onTorchSuccess();
        else handler.onTorchUnsupported();
    }
}
