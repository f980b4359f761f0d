/*
 * Keeps the local device's identity, its info and the capabilities of remote devices in memory,
 * loading each one the first time it is asked for. getDeviceId reads the stored id, or registers
 * the device over the network and saves the new id. getDeviceInfo builds info from the identity
 * and capabilities providers, and getExtendedDeviceInfo joins the two. getDevices downloads a
 * group's device list and fills the capabilities map that getCapabilities reads. Every method
 * returns a Result, and thrown exceptions are caught and returned as Failure.
 */
package app.device.repository

import com.google.gson.Gson
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.models.Camera
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.DeviceInfo
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.network.models.Device
import cz.talsator.monitoring.webrtc.CapabilitiesProvider
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class DeviceRepositoryImpl(
    private val deviceIdentity: DeviceInfoProvider,
    private val networkClient: NetworkClient,
    private val deviceStorage: DeviceStorage,
    private val webrtcClient: CapabilitiesProvider,
    private val gson: Gson
) : DeviceRepository {

    /**
     * Null until getDeviceId succeeds, and cleared by resetCache.
     */
    private var cachedDeviceId: String? = null
    /**
     * Set only by getDeviceInfo, so isCameraSwapSupported returns false until that has run.
     */
    private var cachedDeviceInfo: DeviceInfo? = null
    /**
     * Maps a device id to its parsed capabilities, and is filled only by cacheCapabilities when
     * getDevices downloads a list.
     */
    private var capabilitiesCache = mutableMapOf<String, Capabilities>()
    /**
     * Holds the last downloaded list, and is returned as is when getDevices is called without
     * refresh; resetCache leaves it unchanged.
     */
    private var devicesCache = emptyList<Device>()

    /**
     * Parses each device's capabilities JSON with Gson and stores the result under its id. If the
     * list holds a duplicate id, the later entry replaces the earlier one, and entries for ids
     * missing from this list stay in the map.
     */
    private fun cacheCapabilities(devices: List<Device>) {
        devices.forEach { device ->
            val capability = gson.fromJson(device.capabilities, Capabilities::class.java)
            capabilitiesCache[device.id] = capability
        }
        Timber.d("Capabilities $capabilitiesCache retrieved")
    }

    override suspend fun checkStorageVersion(): Result<Unit, Exception> {
        return try {
            Timber.d("Checking storage version")
            deviceStorage.migratePreferences()
            Success(Unit)
        } catch (e: Exception) {
            // The original exception is logged and returned only as this generic message, so its
            // cause is not attached.
            val error = Exception("Checking storage version failed")
            Timber.e(error)
            return Failure(error)
        }
    }

    override suspend fun getDeviceId(): Result<String, Exception> {
        try {
            // A cached id skips both storage and the network on every call after the first
            // success.
            if (cachedDeviceId != null) {
                Timber.d("Device id from repository cache.")
                return Success(cachedDeviceId!!)
            }

            var deviceId = deviceStorage.getDeviceId()
            // A blank stored id is the only case that triggers registration.
            if (deviceId.isBlank()) {
                Timber.d("Device is not registered yet.")


                when (val result = networkClient.registerDevice(
                    deviceIdentity.getModel(),
                    deviceIdentity.getDeviceName(),
                    webrtcClient.getCapabilities()
                )) {
                    is Success -> {
                        val newDeviceData = result.value
                        Timber.d("New device registered: $newDeviceData")

                        // Saves the id before caching it, so a later call after resetCache finds
                        // it in storage instead of registering again.
                        deviceStorage.setDeviceId(newDeviceData.id)
                        deviceId = newDeviceData.id

                        // Publishes the new id as a Koin property, but only on this registration
                        // path and not when the id comes from storage.
                        KoinJavaComponent.getKoin().setProperty("x-device-uuid", deviceId)
                    }
                    is Failure -> {
                        // Returns the failure without caching anything, so the next call tries to
                        // register again.
                        return result
                    }
                }
            }

            Timber.d("Device ID: $deviceId")
            cachedDeviceId = deviceId
            return Success(deviceId)
        } catch (e: Exception) {
            // The thrown exception is kept only as text inside the new message.
            return Failure(Exception("${"Cannot get device ID due to: $e"}"))
        }
    }

    override suspend fun deleteDevice(deviceId: String, group: String): Result<Unit, Exception> {
        Timber.d("Delete device $deviceId from group $group")
        return networkClient.deleteDevice(deviceId, group)
    }

    override suspend fun getExtendedDeviceInfo(): Result<ExtendedDeviceInfo, Exception> {
        try {
            // The id is fetched first, so a failure to get it stops the method before any device
            // info is built.
            val deviceId = when (val result = getDeviceId()) {
                is Success -> {
                    val data = result.value
                    data
                }
                is Failure -> {
                    return result
                }
            }

            val deviceInfo = when (val result = getDeviceInfo()) {
                is Success -> {
                    val data = result.value
                    data
                }
                is Failure -> {
                    return result
                }
            }

            Timber.d("Device ID: $deviceId. Device info: $deviceInfo")

            return Success(
                ExtendedDeviceInfo(
                    deviceId = deviceId,
                    deviceInfo = deviceInfo
                )
            )
        } catch (e: Exception) {
            return Failure(Exception("Cannot get extended device info due to: $e"))
        }
    }

    override suspend fun getCapabilities(group: String, deviceId: String): Result<Capabilities, Exception> {
        try {
            // A cache hit returns without any network call.
            if (capabilitiesCache.containsKey(deviceId)) {
                val capabilities = capabilitiesCache[deviceId] as Capabilities
                Timber.d("Get remote device of $deviceId capability $capabilities from cache")
                return Success(capabilities)
            }
            Timber.d("Download capabilities")
            // Relies on getDevices downloading the list and filling capabilitiesCache through
            // cacheCapabilities. If the id is still missing, the cast below throws, the empty
            // catch swallows it, and the method returns the "No device found" failure.
            return when (val result = getDevices(group)) {
                is Success -> {
                    val capabilities = capabilitiesCache[deviceId] as Capabilities
                    Success(capabilities)
                }
                is Failure -> {
                    result
                }
            }
        } catch (_: Exception) {

        }
        Timber.w("No device found with ID: $deviceId")
        return Failure(Exception("No device found"))
    }

    override suspend fun isCameraSwapSupported(): Result<Boolean, Exception> {
        try {
            Timber.d("Check device swap camera support of local device $cachedDeviceId")
            // With no cached info, the result is false rather than a failure.
            val capabilities = cachedDeviceInfo?.capabilities ?: return Success(false)

            val backCameraCount = capabilities.cameras.count { it.orientation == Orientation.BACK }
            val frontCameraCount = capabilities.cameras.count { it.orientation == Orientation.FRONT }

            // Only cameras facing front or back are counted. For example, one back camera plus one
            // front camera gives 2, which is true, while a single front camera gives 1, which is
            // false.
            return Success(backCameraCount + frontCameraCount >= 2)
        } catch (e: Exception) {
            Timber.e("Failed to get camera")
            return Failure(Exception("Cannot get camera"))
        }
    }

    override suspend fun resetCache(): Result<Unit, Exception> {
        Timber.d("Reset device ID $cachedDeviceId from cache")
        cachedDeviceId = null
        cachedDeviceInfo = null
        // Replaces the map with a new one, so every id must be downloaded again by getDevices.
        capabilitiesCache = mutableMapOf()
        return Success(Unit)
    }

    override suspend fun getDevices(group: String, refresh: Boolean): Result<List<Device>, Exception> {
        try {
            if (!refresh) {
                return Success(devicesCache)
            }
            // Only a successful fetch updates the caches, so a failure leaves devicesCache and
            // capabilitiesCache as they were.
            return when (val result = networkClient.fetchDevices(group)) {
                is Success -> {
                    val devices = result.value
                    Timber.d("Downloaded devices: $devices")
                    cacheCapabilities(devices)
                    devicesCache = devices
                    Success(devices)
                }
                is Failure -> {
                    result
                }
            }
        } catch (e: Exception) {
            Timber.e("Failed to get devices due to: $e")
            return Failure(e)
        }
    }

    override suspend fun getDeviceInfo(): Result<DeviceInfo, Exception> {
        try {
            if (cachedDeviceInfo != null) {
                Timber.d("Device info $cachedDeviceInfo from repository cache.")
                return Success(cachedDeviceInfo!!)
            }
            // Model, name and capabilities are read once here; later calls reuse the cached value
            // until resetCache.
            val deviceInfo = DeviceInfo(
                deviceIdentity.getModel(),
                deviceIdentity.getDeviceName(),
                webrtcClient.getCapabilities()
            )
            cachedDeviceInfo = deviceInfo
            Timber.d("Device info: $deviceInfo")
            return Success(cachedDeviceInfo!!)
        } catch (e: Exception) {
            return Failure(Exception("${"Cannot get device info due to: $e"}"))
        }
    }

    override suspend fun getCamera(cameraId: String): Result<Camera, Exception> {
        try {
            // Queries the provider directly on each call, without any cache.
            val camera = webrtcClient.getCamera(cameraId)
            Timber.d("Camera $cameraId capabilities: $camera")
            return Success(camera)
        } catch (e: Exception) {
            Timber.e("Failed to get camera")
            return Failure(Exception("Cannot get camera"))
        }
    }
}
