package cz.talsator.monitoring.webrtc.media;

import cz.talsator.monitoring.device.models.Orientation;

import kotlin.Unit;

import kotlinx.coroutines.flow.u_2;

import org.webrtc.VideoTrack;

import u5.l_2;
import u5.p_2;

/**
 * Interface for controlling a video stream.
 */
public interface VideoStreamController {
    /**
     * Get [[VideoTrack]] that can be used for rendering video to view.
     */
    VideoTrack getVideoTrack();

    /**
     * Observes the zoom level of the given camera.
     */
    u_2<Double> observeZoom(String cameraId);

    /**
     * The callback, when given, receives a Boolean result of the torch change; it may be null
     * through the defaults helper.
     */
    void switchTorch(boolean on, l_2<? super Boolean, Unit> callback);
    /**
     * Get id of camera that is currently used for video stream.
     */
    String getCameraId();

    /**
     * Get current orientation supplied to video stream.
     */
    Orientation getOrientation();

    /**
     * Starts capturing video from camera denoted by `cameraId`.
     */
    void startVideo(String cameraId);

    /**
     * Select other camera.
     */
    void selectCamera(String cameraId);

    /**
     * Set new video stream orientation.
     */
    void setOrientation(Orientation newOrientation, p_2<? super Boolean, ? super String, Unit> callback);

    /**
     * Stops video capture from camera.
     */
    void stopVideo(String cameraId, boolean dispose);

    /* Helpers applying default argument values */
    abstract class VideoStreamDefaults {
        /**
         * Applies the default for omitted arguments: bit 2 of the mask marks dispose as omitted,
         * so it becomes false. A non-null last argument means a super call, which is rejected.
         */
        public static void stopVideo(
                VideoStreamController videoStreamController,
                String cameraId,
                boolean dispose,
                int i,
                Object obj
        ) {
            // Any non-null marker aborts before the controller is touched.
            if (obj != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: stopVideo"
                );
            } else {
                videoStreamController.stopVideo(
                        cameraId,
                        (i & 2) != 0 ? false : dispose
                );
            }
        }

        /**
         * Same mask rule as stopVideo: with bit 2 set the callback is replaced by null, so
         * implementations must accept a null callback.
         */
        public static void switchTorch(
                VideoStreamController videoStreamController,
                boolean torch,
                l_2 function1,
                int i,
                Object obj
        ) {
            if (obj != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: switchTorch"
                );
            } else {
                videoStreamController.switchTorch(
                        torch,
                        (i & 2) != 0 ? null : function1
                );
            }
        }
    }
}
