/*
 * Wraps two authorised hotel endpoints: one fetches the hotel record and one posts an email
 * address. Each call reads the access token from DeviceStorage and sends it as the Authorization
 * header. Any thrown exception becomes a Failure instead of propagating.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.models.Hotel
import cz.talsator.monitoring.network.models.HotelEmailRequest
import cz.talsator.monitoring.network.models.HotelResponse
import mapper.toHotel
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

internal class HotelService(
    retrofit: Retrofit,
    private val storage: DeviceStorage,
) : BaseNetworkService() {


    suspend fun getHotel(): Result<Hotel, Exception> = try {
        val token = bearer(storage.getAccessToken())
        // The raw HotelResponse is mapped with toHotel inside the try, so a mapping error also
        // ends as Failure.
        val response = hotelApi.fetchHotel(token).toHotel()

        Success(response)
    } catch (e: Exception) {
        Failure(e)
    }

    suspend fun sendHotelEmail(email: String): Result<Unit, Exception> = try {
        val token = bearer(storage.getAccessToken())

        // The email is wrapped in HotelEmailRequest and posted to v1/hotel/feedback, and no reply
        // body is read.
        hotelApi.submitHotelEmail(token, HotelEmailRequest(email = email))

        Success(Unit)
    } catch (e: Exception) {
        Failure(e)
    }

    private interface HotelApi {
        @GET("v1/hotel") suspend fun fetchHotel(
            @Header("Authorization") bearerAccessToken: String,
        ): HotelResponse

        @POST("v1/hotel/feedback") suspend fun submitHotelEmail(
            @Header("Authorization") bearerAccessToken: String,
            @Body hotelEmailRequest: HotelEmailRequest,
        )
    }

    private val hotelApi = retrofit.create(HotelApi::class.java)
}
