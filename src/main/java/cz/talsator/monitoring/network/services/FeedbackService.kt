/*
 * Sends a user feedback report to the v1/feedback endpoint, authorised with the stored access
 * token, and returns the outcome as a Result instead of throwing.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.models.FeedbackRequest
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import timber.log.Timber

internal class FeedbackService(
    retrofit: Retrofit,
    private val storage: DeviceStorage,
) : BaseNetworkService() {

    /**
     * Any exception from the token lookup or the request is logged and returned as Failure. A
     * completed call yields Success(Unit) because the response body is ignored.
     */
    suspend fun submitFeedback(report: FeedbackRequest): Result<Unit, Exception> = try {
        val token = bearer(storage.getAccessToken())

        feedbackApi.sendFeedback(token, report)

        Success(Unit)
    } catch (e: Exception) {
        Timber.e("Failed to send user feedback due to: $e")
        Failure(e)
    }

    // private stuff

    private val feedbackApi = retrofit.create(FeedbackApi::class.java)

    private interface FeedbackApi {
        @POST("v1/feedback") suspend fun sendFeedback(
            @Header("Authorization") bearerAccessToken: String,
            @Body report: FeedbackRequest,
        )
    }
}
