package cz.talsator.monitoring.webrtc.media;

import cz.talsator.monitoring.device.models.Orientation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.SharedFlow;

import org.webrtc.VideoTrack;

/**
 * Interface for controlling a video stream.
 */
public interface VideoStreamController {
    /**
     * Get [[VideoTrack]] that can be used for rendering video to view.
     */
    VideoTrack getLocalTrack();

    /**
     * Starts capture for the token and observes the motion level of the video.
     */
    SharedFlow<Double> startMotionDetection(String token);

    /**
     * The callback, when given, receives a Boolean result of the torch change; it may be null
     * through the defaults helper.
     */
    void switchTorch(boolean on, Function1<? super Boolean, Unit> callback);
    /**
     * Get id of camera that is currently used for video stream.
     */
    String getCurrentCameraId();

    /**
     * Get current orientation supplied to video stream.
     */
    Orientation getCurrentOrientation();

    /**
     * Starts capturing video from the camera for the caller denoted by `token`.
     */
    void startVideoCapture(String token);

    /**
     * Releases the capture held by `token`.
     */
    void stopVideoCapture(String token);

    /**
     * Switch to the camera of the new orientation; the callback gets the result and the new camera id.
     */
    void switchCamera(Orientation newOrientation, Function2<? super Boolean, ? super String, Unit> callback);

    /**
     * Stops video capture for `token`; with `force` for every caller.
     */
    void stopVideo(String token, boolean force);

    /* Helpers applying default argument values */
    abstract class VideoStreamDefaults {
        /**
         * Applies the default for omitted arguments: bit 2 of the mask marks force as omitted,
         * so it becomes false. A non-null last argument means a super call, which is rejected.
         */
        public static void stopVideo(
                VideoStreamController videoStreamController,
                String token,
                boolean force,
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
                        token,
                        (i & 2) != 0 ? false : force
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
                Function1<? super Boolean, Unit> function1,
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
