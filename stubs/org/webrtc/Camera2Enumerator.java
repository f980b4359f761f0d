// Stand-in for org.webrtc (no build of it is served for the JVM): the cameras, read from Android's
// CameraManager (facing and flash unit), and their capturers.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class Camera2Enumerator {
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public boolean isFrontFacing(String cameraId) {
        Integer facing = get(cameraId, CameraCharacteristics.LENS_FACING);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    public boolean isBackFacing(String cameraId) {
        Integer facing = get(cameraId, CameraCharacteristics.LENS_FACING);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_BACK;
    }

    public boolean hasTorch(String cameraId) {
        return Boolean.TRUE.equals(get(cameraId, CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }

    /**
     * The capturer returned here never opens the camera, unlike WebRTC's Camera2Capturer, which
     * opens it through CameraManager when capture starts.
     */
    public CameraVideoCapturer createCapturer(String cameraId, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer(this, cameraId, eventsHandler);
    }

    private <T> T get(String cameraId, CameraCharacteristics.Key<T> key) {
        try {
            return cameraManager.getCameraCharacteristics(cameraId).get(key);
        } catch (Exception e) {
            return null;
        }
    }
}
