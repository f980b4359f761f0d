/*
 * Reports what the device can offer for streaming: each camera ID known to the camera service,
 * with its facing and torch kind, plus the names of the video codecs the WebRTC encoder factory
 * supports. getCapabilities runs getCameraIds, then describeCameras, which calls getOrientation
 * and resolveTorch for each ID, and then adds the codec names. getCamera and
 * findCameraIdByOrientation reuse the same steps for one camera or for a facing lookup.
 */
package cz.talsator.monitoring.webrtc

import android.hardware.camera2.CameraManager
import android.os.Build
import cz.talsator.monitoring.device.models.Camera
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Torch
import org.webrtc.Camera2Enumerator
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import timber.log.Timber

class Camera2Capabilities(
    private val cameraManager: CameraManager,
    private val eglBase: EglBase,
    private val enumerator: Camera2Enumerator,
    private val peerConnectionFactory: PeerConnectionFactory,
) : CapabilitiesProvider {

    override fun getCapabilities(): Capabilities {
        Timber.d("Getting device capabilities")
        val cameras = describeCameras(getCameraIds())
        val codecs = getSupportedCodecNames()
        // The third value is true exactly when at least one camera ID was found.
        return Capabilities(cameras, codecs, cameras.isNotEmpty()).also {
            Timber.d("Device capabilities: $it")
        }
    }

    private fun describeCameras(cameraIds: List<String>): List<Camera> {
        Timber.d("Getting cameras")
        return cameraIds.map {
            val orientation = getOrientation(it)
            val torch: Torch = resolveTorch(it, orientation)
            Camera(it, orientation, torch)
        }.also { Timber.d("Physical cameras: $it") }
    }

    /**
     * A torch reported by the enumerator wins. Otherwise a front camera gets LINEAR and any other
     * camera gets NONE, so a back camera without a torch is NONE.
     */
    private fun resolveTorch(
        camId: String,
        orientation: Orientation
    ) = if (enumerator.hasTorch(camId)) {
        Torch.ON_OFF
    } else if (orientation == Orientation.FRONT) {
        Torch.LINEAR
    } else {
        Torch.NONE
    }

    private fun getSupportedCodecNames(): Set<String> {
        Timber.d("Getting codecs")
        Timber.d("Peer connection: ${peerConnectionFactory.nativeOwnedFactoryAndThreads}")
        // A new encoder factory is built on the shared EGL context with the same two true flags as
        // the one given to the peer connection factory, so the listed codecs match that
        // configuration.
        val codecs =
            DefaultVideoEncoderFactory(
                eglBase.eglBaseContext,
                true,
                true
            ).supportedCodecs
        // Several codec entries can carry the same name, so toSet keeps each name once.
        return codecs.map { it.name }.also { Timber.d("Codecs: $it") }.toSet()
    }

    override fun getOrientation(cameraId: String): Orientation {
        val front = enumerator.isFrontFacing(cameraId)
        val back = enumerator.isBackFacing(cameraId)
        // Front-only gives FRONT and back-only gives BACK. Both flags or neither yields OTHER.
        return if (front && !back) {
            Orientation.FRONT
        } else if (!front && back) {
            Orientation.BACK
        } else {
            Orientation.OTHER
        }
    }

    override fun getCamera(cameraId: String): Camera {
        Timber.d("Getting camera of ID: $cameraId")
        // describeCameras maps one ID to exactly one Camera, so first() always finds an element.
        return describeCameras(listOf(cameraId)).first()
    }

    override fun getCameraIds(): List<String> {
        Timber.d("Getting camera IDs")
        val ids = cameraManager.cameraIdList.toList()
        Timber.d("All camera IDs: $ids")
        // Physical IDs behind logical multi-camera devices are only queried from API 28. Older
        // devices contribute none.
        val physicalCameraIds: List<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ids.flatMap { id ->
                cameraManager.getCameraCharacteristics(id).physicalCameraIds
            }
        } else {
            emptyList()
        }
        Timber.d("Physical camera IDs: $physicalCameraIds")
        // Logical IDs keep their order and come first. toSet collapses a physical ID that is
        // listed under several logical cameras to one entry.
        return ids + physicalCameraIds.toSet()
    }

    /**
     * Re-reads the ID list on each call. It returns the first ID, in getCameraIds order, whose
     * facing matches, or null if none does.
     */
    override fun findCameraIdByOrientation(orientation: Orientation): String? =
        getCameraIds().find { getOrientation(it) == orientation }
}
