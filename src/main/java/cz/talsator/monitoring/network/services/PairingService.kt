/*
 * Talks to the pairing-code endpoints. Generating and consuming a code authenticate with the API
 * key header, while deleting uses the stored bearer token. Generate and consume both save the
 * access and refresh tokens from the response into DeviceStorage before mapping the response to a
 * Pairing. deletePairingCode therefore uses whatever token storage holds, such as one saved by an
 * earlier generate or consume. Every method catches Exception, logs it through Timber and returns
 * Failure, and consuming a code also turns a 404 into PairingCodeNotFoundException.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.exceptions.PairingCodeNotFoundException
import cz.talsator.monitoring.network.models.ConsumePairingRequest
import cz.talsator.monitoring.network.models.GeneratePairingRequest
import cz.talsator.monitoring.network.models.Pairing
import cz.talsator.monitoring.network.models.PairingResponse
import cz.talsator.monitoring.network.mappers.toPairing
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import timber.log.Timber

class PairingService constructor(
    retrofit: Retrofit,
    private val storage: DeviceStorage,
    private val apiKey: String
) : BaseNetworkService() {

    private interface PairingApi {
        @POST("v1/pairing_codes/generate")
        suspend fun generate(
            @Header("X-API-Key") xApiKey: String,
            @Body generatePairingRequest: GeneratePairingRequest
        ): PairingResponse

        @POST("v1/pairing_codes/consume")
        suspend fun consume(
            @Header("X-API-Key") xApiKey: String,
            @Body consumePairingRequest: ConsumePairingRequest
        ): PairingResponse

        /**
         * The code is sent as a query parameter, so code "ABC" becomes DELETE
         * v1/pairing_codes?pairingCode=ABC.
         */
        @DELETE("v1/pairing_codes")
        suspend fun delete(
            @Header("Authorization") bearerAccessToken: String,
            @Query("pairingCode") pairingCode: CharSequence
        ): Response<Unit>
    }

    private val api: PairingApi = retrofit.create(PairingApi::class.java)

    suspend fun consumePairingCode(pairingCode: String, deviceId: String): Result<Pairing, Exception> {
        return try {
            val response = api.consume(
                xApiKey = apiKey,
                consumePairingRequest = ConsumePairingRequest(
                    code = pairingCode,
                    deviceUUID = deviceId
                )
            )

            // The tokens are stored before toPairing runs. If mapping then throws, the new tokens
            // remain saved even though Failure is returned.
            val token = response.user.token
            storage.setAccessToken(token.accessToken)
            storage.setRefreshToken(token.refreshToken)

            Success(response.toPairing())
        } catch (e: Exception) {
            // Only the exception's toString is logged; the code and device id are not.
            Timber.e("Failed to consume pairing code: $e")
            // A 404 means the pairing code does not exist
            if (e is HttpException && e.code() == 404) {
                // Replacing the HttpException lets callers tell an unknown code apart from other
                // errors, though the original status and body are dropped. Any other status, such
                // as 400 or 500, and non-HTTP errors reach the else branch unchanged.
                Failure(PairingCodeNotFoundException())
            } else {
                Failure(e)
            }
        }
    }

    suspend fun deletePairingCode(code: String): Result<Unit, Exception> {
        return try {
            // The bearer token is read inside the try, so a storage failure is returned as a
            // Failure as well.
            api.delete(
                bearerAccessToken = bearer(storage.getAccessToken()),
                pairingCode = code
            )
            Success(Unit)
        } catch (e: Exception) {
            Timber.e("Failed to delete pairing code: $e")
            Failure(e)
        }
    }

    /**
     * A null groupId is passed through unchanged as groupUUID in the request.
     */
    suspend fun generatePairingCode(deviceId: String, groupId: String?): Result<Pairing, Exception> {
        return try {
            val response = api.generate(
                xApiKey = apiKey,
                generatePairingRequest = GeneratePairingRequest(
                    deviceUUID = deviceId,
                    groupUUID = groupId
                )
            )

            // This saves tokens the same way consumePairingCode does, so whichever of the two
            // succeeds last determines the stored credentials.
            val token = response.user.token
            storage.setAccessToken(token.accessToken)
            storage.setRefreshToken(token.refreshToken)

            Success(response.toPairing())
        } catch (e: Exception) {
            // Unlike consumePairingCode, this method translates no status code, so a 404 here
            // reaches the caller as a plain HttpException.
            Timber.e("Failed to produce pairing code: $e")
            Failure(e)
        }
    }
}
