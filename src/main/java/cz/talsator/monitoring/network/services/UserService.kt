/*
 * Wraps the user-account endpoints of a REST API, built by Retrofit from the private UserApi
 * interface, into suspend calls that return Success or Failure instead of throwing. Email login,
 * Google login and free registration authenticate with the API key and save the returned access
 * and refresh tokens to DeviceStorage. The other account calls read the access token back from
 * that storage and send it through bearer() in the Authorization header, so a token must already
 * be stored before they are used. Password reset uses only the API key and the device language.
 * Every failure is logged with Timber and returned as the caught exception, except that a 404 from
 * getUser becomes UserNotFoundException.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.exceptions.UserNotFoundException
import cz.talsator.monitoring.network.models.ChangePasswordRequest
import cz.talsator.monitoring.network.models.LoginRequest
import cz.talsator.monitoring.network.models.RegisterFreeRequest
import cz.talsator.monitoring.network.models.ResetPasswordRequest
import cz.talsator.monitoring.network.models.SocialLoginRequest
import cz.talsator.monitoring.network.models.User
import cz.talsator.monitoring.network.models.UserResponse

import mapper.UserMapper

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

import timber.log.Timber

/**
 * Keeps no session state of its own: the login and free-registration methods write the session
 * into storage, and every bearer call reads it from there. The apiKey is sent as X-API-Key on the
 * calls made without a session.
 */
class UserService(
    retrofit: Retrofit,
    private val storage: DeviceStorage,
    private val device: DeviceInfoProvider,
    private val apiKey: String
) : BaseNetworkService() {

    /**
     * The UserApi implementation is generated once here and shared by every method. Retrofit
     * failures, such as a non-2xx status on an endpoint that returns a body (which raises
     * HttpException), reach each method's catch block.
     */
    private val api = retrofit.create(UserApi::class.java)

    /**
     * Logs the user in using login credentials. After this action, tokens are stored for later usage.
     */
    suspend fun loginWithEmail(
        email: String,
        password: String,
        deviceId: String
    ): Result<User, Exception> {
        return try {
            val response = api.login(
                apiKey,
                LoginRequest(
                    deviceId = deviceId,
                    username = email,
                    password = password
                )
            )
            // Tokens are saved only after the request returned a body, access token first. If
            // UserMapper.toUser then throws, the tokens stay stored but the caller still receives
            // Failure.
            storage.setAccessToken(response.token.accessToken)
            storage.setRefreshToken(response.token.refreshToken)
            Success(UserMapper.toUser(response))
        } catch (e: Exception) {
            Timber.e("Failed to login user via Google: $e".let { "Failed to login user with email: $e" })

            Failure(e)
        }
    }

    /**
     * Logs the user in via Google. After this action, tokens are stored for later usage.
     */
    suspend fun loginWithGoogle(authToken: String, deviceId: String): Result<User, Exception> {
        return try {
            // Same flow as email login, except that the request carries the Google auth token and
            // the device id goes in the deviceUUID field.
            val response = api.loginWithGoogle(
                apiKey,
                SocialLoginRequest(
                    deviceUUID = deviceId,
                    token = authToken
                )
            )
            storage.setAccessToken(response.token.accessToken)
            storage.setRefreshToken(response.token.refreshToken)
            Success(UserMapper.toUser(response))
        } catch (e: Exception) {
            Timber.e("Failed to login user via Google: $e")

            Failure(e)
        }
    }

    /**
     * Register new user. After this action, tokens are stored for later usage.
     */
    suspend fun registerFree(
        name: String,
        hasAppSpecificConsent: Boolean,
        isMocAnonymousUser: Boolean,
        isNewsletterAllowed: Boolean,
        email: String,
        password: String
    ): Result<User, Exception> {
        return try {
            // Unlike the login calls, the device id is not a parameter but is read from storage at
            // call time.
            val response = api.registerFree(
                apiKey,
                RegisterFreeRequest(
                    deviceId = storage.getDeviceId(),
                    hasAppSpecificConsent = hasAppSpecificConsent,
                    isMocAnonymousUser = isMocAnonymousUser,
                    isNewsletterAllowed = isNewsletterAllowed,
                    email = email,
                    password = password
                )
            )
            storage.setAccessToken(response.token.accessToken)
            storage.setRefreshToken(response.token.refreshToken)

            Success(UserMapper.toUser(response))
        } catch (e: Exception) {
            Timber.e("Failed to register anonymous user: $e")

            Failure(e)
        }
    }

    /**
     * Register new trial user. Call of this operation requires access token of current user.
     */
    suspend fun registerTrialFree(
        name: String,
        hasAppSpecificConsent: Boolean,
        isMocAnonymousUser: Boolean,
        isNewsletterAllowed: Boolean,
        email: String,
        password: String
    ): Result<User, Exception> {
        return try {
            // Authenticates with the current access token rather than the API key, and does not
            // write the response's tokens. Whatever tokens were in storage before the call are
            // still there afterwards.
            val response = api.registerTrialFree(
                bearer(storage.getAccessToken()),
                RegisterFreeRequest(
                    deviceId = storage.getDeviceId(),
                    hasAppSpecificConsent = hasAppSpecificConsent,
                    isMocAnonymousUser = isMocAnonymousUser,
                    isNewsletterAllowed = isNewsletterAllowed,
                    email = email,
                    password = password
                )
            )
            Success(UserMapper.toUser(response))
        } catch (e: Exception) {
            Timber.e("Failed to register trial free user: $e")

            Failure(e)
        }
    }

    /**
     * Upgrade current anonymous user to full register. Call of this operation requires access token of current anonymous user.
     */
    suspend fun upgradeAnonymous(
        name: String,
        email: String,
        password: String,
        hasAppSpecificConsent: Boolean,
        isMocAnonymousUser: Boolean,
        isNewsletterAllowed: Boolean
    ): Result<User, Exception> {
        return try {
            // Sends the same RegisterFreeRequest shape as registration. As with the trial call,
            // the response is only mapped to a User and its tokens are not saved.
            val response = api.upgradeAnonymous(
                bearer(storage.getAccessToken()),
                RegisterFreeRequest(
                    deviceId = storage.getDeviceId(),
                    email = email,
                    password = password,
                    hasAppSpecificConsent = hasAppSpecificConsent,
                    isMocAnonymousUser = isMocAnonymousUser,
                    isNewsletterAllowed = isNewsletterAllowed
                )
            )

            Success(UserMapper.toUser(response))
        } catch (e: Exception) {
            Timber.e("Failed to upgrade anonymous user to register: $e")

            Failure(e)
        }
    }

    /**
     * Change user password. Call of this operation requires access token of current user.
     */
    suspend fun changePassword(oldPassword: String, newPassword: String): Result<Unit, Exception> {
        return try {
            // The endpoint declares no return value, so the call completing without an exception
            // is the only sign of success here.
            api.changePassword(
                bearer(storage.getAccessToken()),
                ChangePasswordRequest(
                    newPassword = newPassword,
                    oldPassword = oldPassword
                )
            )

            Success(Unit)
        } catch (e: Exception) {
            Timber.e("Failed to change user password: $e")

            Failure(e)
        }
    }

    /**
     * Delete user account. Call of this operation requires access token of current user.
     */
    suspend fun deleteAccount(): Result<Unit, Exception> {
        return try {
            val response = api.deleteUser(
                bearer(storage.getAccessToken()),
            )
            // deleteUser returns a raw Response, on which Retrofit does not throw for error
            // statuses, so the status is checked here and rethrown as HttpException to reach the
            // shared catch. For example, a 403 gives isSuccessful false and ends as
            // Failure(HttpException).
            if (!response.isSuccessful) throw HttpException(response)

            Success(Unit)
        } catch (e: Exception) {
            Timber.e("Failed to delete account due to: $e")

            Failure(e)
        }
    }

    /**
     * Get user info. Call of this operation requires access token of current user.
     */
    suspend fun getUser(): Result<User, Exception> {
        return try {
            val response = api.getUser(bearer(storage.getAccessToken()))
            Success(UserMapper.toUser(response))
        } catch (e: Exception) {
            Timber.e("Failed to get user: $e")
            // Only status 404 is translated: it yields Failure(UserNotFoundException()). A 401,
            // any other status, or a network error is returned exactly as caught.
            if (e is HttpException && e.code() == 404) {
                Failure(UserNotFoundException())
            } else {
                Failure(e)
            }
        }
    }

    /**
     * Asks the server to begin a password reset for the given email. Success(Unit) only means the
     * request did not throw, not that an account exists for that address.
     */
    suspend fun resetPassword(email: String): Result<Unit, Exception> {
        return try {
            // Reset needs no session, so it authenticates with the API key. It sends the device
            // language together with the email.
            api.resetPassword(apiKey, ResetPasswordRequest(device.getLanguage(), email))
            Success(Unit)
        } catch (e: Exception) {
            Timber.e("Failed to register user with email: $e")

            Failure(e)
        }
    }

    /**
     * Retrofit endpoint declarations. Calls made without a session carry X-API-Key, and the rest
     * carry the Authorization string that the service methods build. The return type decides error
     * handling: body-returning methods throw on failed statuses, while the Response<Unit> of
     * deleteUser leaves the status for the caller to check.
     */
    private interface UserApi {
        @POST("v1/users/login")
        suspend fun login(@Header("X-API-Key") apiKey: String, @Body login: LoginRequest): UserResponse

        @POST("v1/users/login/google")
        suspend fun loginWithGoogle(@Header("X-API-Key") apiKey: String, @Body data: SocialLoginRequest): UserResponse

        @POST("v1/users/register/free")
        suspend fun registerFree(@Header("X-API-Key") apiKey: String, @Body register: RegisterFreeRequest): UserResponse

        /**
         * Declared without a return type, so a failed status only surfaces as an exception in
         * changePassword.
         */
        @PUT("v1/users/change_password")
        suspend fun changePassword(
            @Header("Authorization") bearerAccessToken: String,
            @Body data: ChangePasswordRequest
        )

        /**
         * Shares its path with getUser; only the HTTP verb decides between deleting and reading
         * the account.
         */
        @DELETE("v1/users/user")
        suspend fun deleteUser(@Header("Authorization") bearerAccessToken: String): Response<Unit>

        @GET("v1/users/user")
        suspend fun getUser(@Header("Authorization") bearerAccessToken: String): UserResponse

        @PUT("v1/users/register_trial/free")
        suspend fun registerTrialFree(
            @Header("Authorization") bearerAccessToken: String,
            @Body register: RegisterFreeRequest
        ): UserResponse

        @PUT("v1/users/upgrade_anonymous")
        suspend fun upgradeAnonymous(
            @Header("Authorization") bearerAccessToken: String,
            @Body register: RegisterFreeRequest
        ): UserResponse

        /**
         * Like changePassword, returns nothing on success, and its header is the API key because
         * no session is needed.
         */
        @POST("v1/users/reset_password")
        suspend fun resetPassword(@Header("X-API-Key") apiKey: String, @Body data: ResetPasswordRequest)
    }
}
