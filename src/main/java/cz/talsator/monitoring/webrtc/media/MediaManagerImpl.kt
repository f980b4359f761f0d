/*
 * Manages one camera capturer and the local video track it feeds, shared among callers that each
 * hold a string token. startVideoCapture and stopVideo keep a token set: capture starts when the
 * set goes from empty to non-empty and stops when it becomes empty again. startMotionDetection
 * joins that set and returns a shared motion-level flow built on the local track. switchCamera and
 * switchTorch drive the same capturer through asynchronous handlers, and a camera switch updates
 * currentCameraId only once the switch completes.
 */
package cz.talsator.monitoring.webrtc.media

import android.content.Context
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.webrtc.CapabilitiesProvider
import cz.talsator.monitoring.webrtc.models.MediaSources
import cz.talsator.monitoring.webrtc.motionDetection.MotionDetectionImpl
import cz.talsator.monitoring.webrtc.motionDetection.MotionDetector
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoTrack
import timber.log.Timber

class MediaManagerImpl(
    private val enumerator: Camera2Enumerator,
    private val webRtc: CapabilitiesProvider,
    context: Context,
    mediaSources: MediaSources,
    eglBase: EglBase,
    factory: PeerConnectionFactory
) : VideoStreamController, CoroutineScope {

    /**
     * Reads scope on every access, so the getter works even though scope is declared below;
     * shareIn(this) in motionLevelFlow therefore runs in this scope's Dispatchers.Default context.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Tokens of callers that currently need capture; as a set, adding the same token twice keeps
     * one entry, so a single stop releases it.
     */
    private val captureTokens = mutableSetOf<String>()
    private val cameraIds = webRtc.getCameraIds()
    private val motionDetection: MotionDetector by lazy {
        MotionDetectionImpl()
    }

    /**
     * Lazy because localTrack is initialized further down; the flow is first built from
     * startMotionDetection, after construction. WhileSubscribed(0, 0) stops the upstream detection
     * and drops the replay cache as soon as the last collector leaves.
     */
    private val motionLevelFlow: SharedFlow<Double> by lazy {
        motionDetection.observeMotion(localTrack).shareIn(this, SharingStarted.WhileSubscribed(0, 0))
    }

    private val cameraEventsHandler = object : CameraVideoCapturer.CameraEventsHandler {
        override fun onCameraClosed() {
            Timber.d("MediaManager: onCameraClosed")
        }

        override fun onCameraDisconnected() {
            Timber.d("MediaManager: onCameraDisconnected")
        }

        override fun onCameraError(errorDescription: String?) {
            Timber.d("MediaManager: onCameraError - $errorDescription")
        }

        override fun onCameraFreezed(errorDescription: String?) {
            Timber.d("MediaManager: onCameraFreezed - $errorDescription")
        }

        override fun onCameraOpening(cameraName: String?) {
            Timber.d("MediaManager: onCameraOpening - $cameraName")
        }

        override fun onFirstFrameAvailable() {
            Timber.d("MediaManager: onFirstFrameAvailable")
        }

    }

    /**
     * Prefers the first front-facing ID, then the first back-facing one; stays null if neither
     * exists, which getCurrentCameraId reports as an empty string and getCurrentOrientation as
     * OTHER.
     */
    private var currentCameraId: String? = cameraIds.firstOrNull {
        enumerator.isFrontFacing(it)
    } ?: cameraIds.firstOrNull {
        enumerator.isBackFacing(it)
    }

    private val capturer: CameraVideoCapturer = enumerator.createCapturer(currentCameraId, cameraEventsHandler)
    private val surfaceTextureHelper: SurfaceTextureHelper =
        SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)

    /**
     * Runs after capturer and surfaceTextureHelper are assigned, since Kotlin runs initializers in
     * declaration order; frames go to the capturer observer of mediaSources.video, the same source
     * localTrack is created from.
     */
    init {
        capturer.initialize(surfaceTextureHelper, context, mediaSources.video.capturerObserver)
    }

    private val localTrack: VideoTrack = factory.createVideoTrack("localTrack", mediaSources.video)

    companion object {
        val detectionIntervalMs = MotionDetectionImpl.shortTimeoutMs
        val detectionThreshold = MotionDetectionImpl.longTimeoutMs
    }

    /**
     * The callback gets true only from onTorchSuccess; both an error and an unsupported torch
     * report false, and a null callback leaves only the log lines.
     */
    override fun switchTorch(on: Boolean, callback: ((Boolean) -> Unit)?) {
        Timber.d("Changing torch to on=$on")

        capturer.torch(on, object : CameraVideoCapturer.TorchHandler {
            override fun onTorchError(error: String?) {
                Timber.d("Turning torch on failed: $error")
                callback?.invoke(false)
            }

            override fun onTorchSuccess() {
                Timber.d("Torch successfully turned on")
                callback?.invoke(true)
            }

            override fun onTorchUnsupported() {
                Timber.d("Turning torch on failed: unsupported")
                callback?.invoke(false)
            }

        })
    }

    override fun startVideoCapture(token: String) {
        Timber.d("Starting video capture for token `$token`")
        // Capture starts only when the set was empty before this token is added, so later callers
        // just join the running capture.
        if (captureTokens.isEmpty()) {
            capturer.startCapture(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
        }
        captureTokens.add(token)
        Timber.d("Video tokens: $captureTokens")
    }

    override fun stopVideoCapture(token: String) {
        stopVideo(token, false)
    }

    override fun switchCamera(direction: Orientation, callback: ((Boolean, String?) -> Unit)?) {
        // Returns without invoking the callback when the camera already faces the requested way.
        if (direction == getCurrentOrientation()) {
            Timber.d("Slave received the same direction for camera `$direction`")
            return
        }

        Timber.d("Slave received switch camera to direction `$direction`")
        // let's just iterate through camera IDs and change that
        val currentIdx = cameraIds.indexOf(currentCameraId)
        // Fallback when no ID matches the direction is the ID after the current one, wrapping:
        // with IDs ["0","1"] and current "1", (1 + 1) % 2 gives index 0, and a null current ID
        // gives index -1 and so 0. With no IDs the modulo by zero throws ArithmeticException.
        val initialNextIdx = (currentIdx + 1) % cameraIds.size
        val nextCameraId = webRtc.findCameraIdByOrientation(direction) ?: cameraIds[initialNextIdx]
        webRtc.getCameraIds()
        Timber.d("Next camera ID: $nextCameraId, cameraIds = ${cameraIds}")

        val cameraSwitchHandler = object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                Timber.d("onCameraSwitchDone: frontFacing = $isFrontCamera")
                // currentCameraId changes only in the switch-done handlers, so
                // getCurrentOrientation keeps reporting the old camera until a switch finishes.
                currentCameraId = nextCameraId
                callback?.invoke(true, nextCameraId)
            }

            override fun onCameraSwitchError(error: String?) {
                val orientation = getCurrentOrientation()
                Timber.d("onCameraSwitchError $orientation due to: $error")
                // Restarts capture, then retries the switch to the same nextCameraId with a second
                // handler.
                capturer.startCapture(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)

                val secondCallback = object : CameraVideoCapturer.CameraSwitchHandler {
                    override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                        Timber.d("onCameraSwitchDone: frontFacing = $isFrontCamera")
                        currentCameraId = nextCameraId
                        // Undoes the restart above when no token is holding capture, so the retry
                        // does not leave the camera running with no users.
                        if (captureTokens.isEmpty()) {
                            capturer.stopCapture()
                        }
                        callback?.invoke(true, nextCameraId)
                    }

                    override fun onCameraSwitchError(secondError: String?) {
                        // Logs the error of the first switch attempt
                        Timber.d("onCameraSwitchError 2 $orientation due to: $error")
                        if (captureTokens.isEmpty()) {
                            capturer.stopCapture()
                        }
                        // After two failed attempts the callback receives false and a null ID, and
                        // currentCameraId keeps its old value.
                        callback?.invoke(false, null)
                    }
                }
                capturer.switchCamera(secondCallback, nextCameraId)
            }
        }

        capturer.switchCamera(cameraSwitchHandler, nextCameraId)
    }

    /**
     * Registers the caller as a capture user under its token; capture is released for it only
     * through stopVideoCapture or stopVideo with that token, not when collection of the returned
     * flow ends.
     */
    override fun startMotionDetection(token: String): SharedFlow<Double> {
        startVideoCapture(token)
        return motionLevelFlow
    }

    override fun getCurrentCameraId() = currentCameraId ?: ""

    override fun getCurrentOrientation(): Orientation = currentCameraId?.let {
        webRtc.getOrientation(it)
    } ?: Orientation.OTHER

    /**
     * With force set every token is dropped, so capture stops even if other callers still hold it.
     * stopCapture is called whenever the set ends up empty, including when the token was never
     * registered.
     */
    override fun stopVideo(token: String, force: Boolean) {
        Timber.d("Stopping video capture for token `$token`")
        captureTokens.remove(token)
        if (force) {
            Timber.d("Force stopping video capture")
            captureTokens.clear()
        }

        if (captureTokens.isEmpty()) {
            capturer.stopCapture()
        }

        Timber.d("Video tokens: $captureTokens")
    }

    override fun getLocalTrack() = localTrack
}
