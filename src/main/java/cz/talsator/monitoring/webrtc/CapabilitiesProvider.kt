/*
 * Lookups of the phone's cameras by id, plus the whole Capabilities set.
 */
package cz.talsator.monitoring.webrtc

import cz.talsator.monitoring.device.models.Camera
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.Orientation

/**
 * The cameras and codecs of this phone; implemented by [Camera2Capabilities].
 */
interface CapabilitiesProvider {
    fun getCapabilities(): Capabilities
    fun getOrientation(cameraId: String): Orientation
    fun getCamera(cameraId: String): Camera
    fun getCameraIds(): List<String>
    /**
     * Returns null when no camera has the given orientation.
     */
    fun findCameraIdByOrientation(orientation: Orientation): String?
}
