/*
 * Fetches server settings with the API key header, stores the response as JSON in DeviceStorage,
 * and returns it mapped to ServersSettings, or a logged Failure if any step throws.
 */
package cz.talsator.monitoring.network.services

import com.google.gson.Gson

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.models.ServerResponse
import cz.talsator.monitoring.network.models.ServersSettings

import cz.talsator.monitoring.network.mappers.toServersSettings

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header

import timber.log.Timber

class ServersConfigService(
    retrofit: Retrofit,
    private val storage: DeviceStorage,
    private val gson: Gson,
    private val apiKey: String,
) : BaseNetworkService() {
    private val api = retrofit.create(ServersApi::class.java)

    suspend fun fetchServersConfig(): Result<ServersSettings, Exception> = try {
        // Only the API key authenticates this request; no user access token is sent.
        val response = api.fetchSettings(apiKey)
        // The response is serialized back to JSON with Gson before it is stored. Storage happens
        // before mapping, so if toServersSettings throws, the stored JSON is already updated while
        // the caller gets a Failure.
        val json = gson.toJson(response)

        storage.setServersSettings(json)

        Success(response.toServersSettings())
    } catch (ex: Exception) {
        Timber.e("Failed to get servers config: $ex")
        Failure(ex)
    }

    private interface ServersApi {
        @GET("v1/settings")
        suspend fun fetchSettings(@Header("X-API-Key") xApiKey: String): ServerResponse
    }
}
