/*
 * Declares device-level operations, each suspending and returning the project's Result with
 * Exception as its failure type.
 */
package app.device.repository

import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.Camera
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.DeviceInfo
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.network.models.Device

/**
 * This device's id, info and cameras, and the devices of the group; implemented by
 * [DeviceRepositoryImpl].
 */
interface DeviceRepository {
    suspend fun checkStorageVersion(): Result<Unit, Exception>
    suspend fun getDeviceId(): Result<String, Exception>
    /**
     * Needs both the device id and its group, like getCapabilities and getDevices, which are also
     * keyed by group.
     */
    suspend fun deleteDevice(deviceId: String, group: String): Result<Unit, Exception>
    suspend fun getExtendedDeviceInfo(): Result<ExtendedDeviceInfo, Exception>
    suspend fun getCapabilities(group: String, deviceId: String): Result<Capabilities, Exception>
    suspend fun isCameraSwapSupported(): Result<Boolean, Exception>
    suspend fun resetCache(): Result<Unit, Exception>
    /**
     * refresh defaults to true, so getDevices(group) asks for a refresh unless the caller passes
     * false explicitly.
     */
    suspend fun getDevices(group: String, refresh: Boolean = true): Result<List<Device>, Exception>
    suspend fun getDeviceInfo(): Result<DeviceInfo, Exception>
    suspend fun getCamera(cameraId: String): Result<Camera, Exception>
}
