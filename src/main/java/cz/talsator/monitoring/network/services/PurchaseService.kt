/*
 * Sends a user's purchase requests to a backend through a Retrofit interface and turns each
 * outcome into a Success or Failure result. Every call reads the access token from DeviceStorage
 * at call time and passes it through bearer() into the Authorization header. Any exception thrown
 * while building or sending a request is logged and returned as Failure rather than rethrown.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.UserLocation
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.exceptions.HotelPremiumSubscriptionExpired
import cz.talsator.monitoring.network.models.AccountState
import cz.talsator.monitoring.network.models.HotelPurchaseBody
import cz.talsator.monitoring.network.models.HotelVerificationResponse
import cz.talsator.monitoring.network.models.PurchaseBody

import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

import timber.log.Timber

class PurchaseService(
    retrofit: Retrofit,
    private val storage: DeviceStorage,
    private val apiKey: String,
) : BaseNetworkService() {

    /**
     * Retrofit builds the implementation of the private interface once per service, so all four
     * calls share it.
     */
    private val api = retrofit.create(PurchaseApi::class.java)

    suspend fun createHotelSubscription(id: String, location: UserLocation): Result<Unit, Exception> =
        try {
            val response = api.postHotelPurchase(
                bearerAccessToken = bearer(storage.getAccessToken()),
                purchase = HotelPurchaseBody(
                    id,
                    location.latitude,
                    location.longitude,
                )
            )
            // Only PREMIUM counts as success; any other account state the server returns becomes a
            // HotelPremiumSubscriptionExpired failure, even though the request itself went
            // through.
            if (response.accountState == AccountState.PREMIUM) {
                Success(Unit)
            } else {
                Failure(HotelPremiumSubscriptionExpired())
            }
        } catch (ex: Exception) {
            Timber.d("Failed to create hotel subscription: $ex")
            Failure(ex)
        }

    suspend fun purchaseInApp(productId: String): Result<Unit, Exception> = try {
        // The endpoint returns no body, so success means only that the call did not throw; with
        // Retrofit suspend functions a non-2xx status throws an HttpException, which lands in the
        // catch below.
        api.postInAppPurchase(
            bearerAccessToken = bearer(storage.getAccessToken()),
            purchase = PurchaseBody(apiKey, productId)
        )
        Success(Unit)
    } catch (ex: Exception) {
        Timber.e("Failed to create in app purchase: $ex")
        Failure(ex)
    }

    /**
     * Sends the same body as purchaseInApp, including the apiKey, but posts it to the user
     * purchase endpoint.
     */
    suspend fun purchaseSubscription(productId: String): Result<Unit, Exception> = try {
        api.postUserPurchase(
            bearerAccessToken = bearer(storage.getAccessToken()),
            purchase = PurchaseBody(apiKey, productId)
        )
        Success(Unit)
    } catch (ex: Exception) {
        Timber.e("Failed to create subscription purchase: $ex")
        Failure(ex)
    }

    suspend fun verifyPurchases(): Result<Unit, Exception> = try {
        Timber.d("Trying to verify purchases")
        // Sent as a PUT with only the Authorization header and no body.
        api.verifyUserPurchase(bearer(storage.getAccessToken()))
        Success(Unit)
    } catch (e: Exception) {
        Timber.e("Failed to verify purchases: $e")
        Failure(e)
    }

    /**
     * The paths are relative, so they resolve against the base URL set on the Retrofit instance
     * passed in.
     */
    private interface PurchaseApi {
        @POST("v1/users/purchase")
        suspend fun postUserPurchase(
            @Header("Authorization") bearerAccessToken: String,
            @Body purchase: PurchaseBody,
        )

        @POST("v1/purchase/in_app")
        suspend fun postInAppPurchase(
            @Header("Authorization") bearerAccessToken: String,
            @Body purchase: PurchaseBody,
        )

        @PUT("v1/users/purchase/verify")
        suspend fun verifyUserPurchase(
            @Header("Authorization") bearerAccessToken: String,
        )

        @POST("v1/purchase/promotional/hotel")
        suspend fun postHotelPurchase(
            @Header("Authorization") bearerAccessToken: String,
            @Body purchase: HotelPurchaseBody,
        ): HotelVerificationResponse
    }
}
