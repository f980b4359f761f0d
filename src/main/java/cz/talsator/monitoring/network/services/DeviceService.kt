/*
 * Manages device records on the server: it registers a device with its capabilities serialized to
 * JSON, lists a group's devices and deletes a device from a group. Registration and deletion send
 * the fixed API key header, while listing sends the stored access token as a bearer header. Device
 * responses are converted through DeviceMapper, and every method catches exceptions into Failure
 * instead of throwing.
 */
package cz.talsator.monitoring.network.services

import com.google.gson.Gson
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.exceptions.DeviceHasNoGroupException
import cz.talsator.monitoring.network.models.Device
import cz.talsator.monitoring.network.models.DeviceRequest
import cz.talsator.monitoring.network.models.DeviceResponse
import cz.talsator.monitoring.network.models.DevicesResponse
import mapper.DeviceMapper
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import timber.log.Timber

class DeviceService(
    retrofit: Retrofit,
    private val storage: DeviceStorage,
    private val gson: Gson,
    private val apiKey: String
) : BaseNetworkService() {

    private val api = retrofit.create(DeviceApi::class.java)

    suspend fun deleteDevice(deviceId: String, groupId: String): Result<Unit, Exception> {
        return try {
            // A non-2xx status does not throw here, so the Response status is checked explicitly.
            val response = api.deleteDevice(apiKey, deviceId, groupId)
            if (!response.isSuccessful) {
                Timber.e("Failed to delete device: HTTP ${response.code()}")
                // HttpException(response) carries the status code and response for callers that
                // need more than the log line.
                return Failure(HttpException(response))
            }
            Success(Unit)
        } catch (err: Exception) {
            Timber.e("Failed to delete device: $err")
            Failure(err)
        }
    }

    /**
     * Reads the access token from storage at call time and maps each returned device through
     * DeviceMapper.
     */
    suspend fun getDevices(groupId: String): Result<List<Device>, Exception> {
        try {
            return Success(
                api.getGroupDevices(bearer(storage.getAccessToken()), groupId).devices
                    .map { DeviceMapper.map(it) }
            )
        } catch (err: Exception) {
            // A 403 from the group endpoint is reported as DeviceHasNoGroupException; any other
            // HTTP code or I/O error is passed through unchanged.
            if (err is HttpException && err.code() == 403) {
                return Failure(DeviceHasNoGroupException())
            }
            return Failure(err)
        }
    }

    suspend fun registerDevice(
        type: String,
        name: String,
        capabilities: Capabilities
    ): Result<Device, Exception> {
        return try {
            // Capabilities are sent as a JSON string field inside DeviceRequest rather than as a
            // nested object.
            val json = gson.toJson(capabilities)

            val response = api.createDevice(
                apiKey,
                DeviceRequest(type, name, json)
            )

            // A mapping failure here is also caught below and returned as Failure.
            return Success(DeviceMapper.map(response))
        } catch (err: Exception) {
            Timber.e("Failed to register device: $err")
            return Failure(err)
        }
    }

    private interface DeviceApi {
        /**
         * Returns the raw Response so deleteDevice can inspect the status code instead of relying
         * on an exception.
         */
        @DELETE("v1/devices/{deviceId}/{groupId}")
        suspend fun deleteDevice(
            @Header("X-API-Key") xApiKey: String,
            @Path("deviceId") deviceId: String,
            @Path("groupId") groupId: String
        ): Response<Unit>

        @GET("v1/groups/{groupId}/devices")
        suspend fun getGroupDevices(
            @Header("Authorization") bearerAccessToken: String,
            @Path("groupId") groupId: String
        ): DevicesResponse

        @POST("v1/devices")
        suspend fun createDevice(
            @Header("X-API-Key") xApiKey: String,
            @Body device: DeviceRequest
        ): DeviceResponse
    }
}
