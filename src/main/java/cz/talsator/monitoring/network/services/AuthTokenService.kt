/*
 * Exchanges the stored refresh token for a new token pair by posting it to the refresh endpoint,
 * then writes both tokens back to device storage. refreshTokens reports Success(false) when no
 * refresh token is stored, Success(true) after saving the new pair, and Failure wrapping the
 * caught exception otherwise.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.models.RefreshTokenRequest
import cz.talsator.monitoring.network.models.TokenResponse
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import timber.log.Timber

class AuthTokenService(
    retrofit: Retrofit,
    private val storage: DeviceStorage
) : BaseNetworkService() {

    private val api = retrofit.create(RefreshTokenApi::class.java)

    suspend fun refreshTokens(): Result<Boolean, Exception> {
        val refreshToken = storage.getRefreshToken()
        // Nothing to refresh without a stored refresh token
        if (refreshToken.isEmpty()) {
            return Success(false)
        }
        return try {
            val refreshTokenRequest = RefreshTokenRequest(refreshToken)
            val response = api.refreshToken(refreshTokenRequest)
            // Storage is written only after the request returns, so a failed request leaves the
            // stored tokens unchanged.
            storage.setAccessToken(response.accessToken)
            storage.setRefreshToken(response.refreshToken)
            Success(true)
        } catch (err: Exception) {
            Timber.e("Failed to refresh tokens: $err")
            Failure(err)
        }
    }

    /**
     * Retrofit generates the implementation of this interface, which is held in api.
     */
    private interface RefreshTokenApi {
        @POST("v1/refresh_token")
        suspend fun refreshToken(@Body refreshToken: RefreshTokenRequest): TokenResponse
    }
}
