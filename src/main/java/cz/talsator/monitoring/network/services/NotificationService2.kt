/*
 * Calls four authenticated notification endpoints and returns each outcome as a Result instead of
 * throwing. Each public method reads the access token from storage and passes it through bearer
 * into the Authorization header. It then sends the request through the Retrofit-built
 * NotificationApi. Normal completion becomes Success(Unit), and any Exception becomes Failure. The
 * only state held is the api proxy and the storage reference, so calls need no particular order.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.models.NotificationRequest
import cz.talsator.monitoring.network.models.StatusRequest
import cz.talsator.monitoring.network.models.StatusType
import cz.talsator.monitoring.network.models.UpdateRequest
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path

class NotificationService2(
    retrofit: Retrofit,
    private val storage: DeviceStorage
) : BaseNetworkService() {

    /**
     * Retrofit builds the implementation from these annotations. No endpoint declares a return
     * type, so no response body is mapped, and a non-2xx status surfaces as an exception thrown
     * from the suspend call.
     */
    interface NotificationApi {
        @POST("v1/notifications/subject_status")
        suspend fun updateStatus(
            @Header("Authorization") bearerAccessToken: String,
            @Body statusRequest: StatusRequest
        )

        @POST("v1/notifications/subject_subscribe")
        suspend fun subscribe(
            @Header("Authorization") bearerAccessToken: String,
            @Body notificationRequest: NotificationRequest
        )

        /**
         * The subject id goes into the URL path rather than a body. For example, subject "abc"
         * posts to v1/notifications/subject_unsubscribe/abc.
         */
        @POST("v1/notifications/subject_unsubscribe/{subjectId}")
        suspend fun unsubscribe(
            @Header("Authorization") bearerAccessToken: String,
            @Path("subjectId") subjectId: String
        )

        @PUT("v1/notifications/update")
        suspend fun sendUpdate(
            @Header("Authorization") bearerAccessToken: String,
            @Body updateRequest: UpdateRequest
        )
    }

    /**
     * Created once per service instance and shared by all four methods.
     */
    private val api: NotificationApi = retrofit.create(NotificationApi::class.java)

    suspend fun updateStatus(statusType: StatusType, subjectId: String): Result<Unit, Exception> {
        return try {
            // The token is read inside the try, so a storage failure is also returned as a Failure
            // rather than propagated.
            val accessToken = bearer(storage.getAccessToken())
            api.updateStatus(
                accessToken,
                StatusRequest(
                    statusType = statusType,
                    subjectId = subjectId
                )
            )
            // Unit is the payload because the endpoint yields nothing to return.
            Success(Unit)
        } catch (e: Exception) {
            Failure(e)
        }
    }

    suspend fun subscribe(subjectId: String, fcmToken: String): Result<Unit, Exception> {
        return try {
            val accessToken = bearer(storage.getAccessToken())
            api.subscribe(accessToken, NotificationRequest(subjectId, fcmToken))
            Success(Unit)
        } catch (e: Exception) {
            Failure(e)
        }
    }

    suspend fun unsubscribe(subjectId: String): Result<Unit, Exception> {
        return try {
            val accessToken = bearer(storage.getAccessToken())
            api.unsubscribe(accessToken, subjectId)
            Success(Unit)
        } catch (e: Exception) {
            Failure(e)
        }
    }

    /**
     * Uses PUT and sends only the FCM token, with no subject id, unlike the subscribe calls.
     */
    suspend fun sendUpdate(fcmToken: String): Result<Unit, Exception> {
        return try {
            val accessToken = bearer(storage.getAccessToken())
            api.sendUpdate(
                accessToken,
                UpdateRequest(fcmToken = fcmToken)
            )
            Success(Unit)
        } catch (e: Exception) {
            Failure(e)
        }
    }
}
