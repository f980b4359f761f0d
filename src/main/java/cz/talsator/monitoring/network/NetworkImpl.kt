package cz.talsator.monitoring.network

import android.app.Application
import android.net.ConnectivityManager
import android.net.Uri

import com.google.gson.Gson

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.device.models.UserLocation
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.client.ContentUriRequestBody
import cz.talsator.monitoring.network.client.OkHttpClientImpl
import cz.talsator.monitoring.network.models.Device
import cz.talsator.monitoring.network.models.FeedbackRequest
import cz.talsator.monitoring.network.models.Hotel
import cz.talsator.monitoring.network.models.LoginType
import cz.talsator.monitoring.network.models.Pairing
import cz.talsator.monitoring.network.models.ServersSettings
import cz.talsator.monitoring.network.models.StatusType
import cz.talsator.monitoring.network.models.SubjectAuth
import cz.talsator.monitoring.network.models.SubjectMediaFile
import cz.talsator.monitoring.network.models.User
import cz.talsator.monitoring.network.services.AuthTokenService
import cz.talsator.monitoring.network.services.DeviceService
import cz.talsator.monitoring.network.services.FeedbackService
import cz.talsator.monitoring.network.services.HotelService
import cz.talsator.monitoring.network.services.ImageUploadService
import cz.talsator.monitoring.network.services.NotificationService2
import cz.talsator.monitoring.network.services.PairingService
import cz.talsator.monitoring.network.services.PlaceholderService
import cz.talsator.monitoring.network.services.PurchaseService
import cz.talsator.monitoring.network.services.ServersConfigService
import cz.talsator.monitoring.network.services.SubjectService
import cz.talsator.monitoring.network.services.UserService

import java.net.InetAddress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Main implementation of the NetworkClient interface that orchestrates all API service calls.
 * 
 * This class:
 * - Initializes and manages all service instances
 * - Configures OkHttpClient and Retrofit instances
 * - Handles base URL selection based on build type
 * - Provides thread-safe lazy initialization of services
 * - Routes API calls to the appropriate service
 */
class NetworkImpl(
    private val app: Application,
    private val storage: DeviceStorage,
    private val device: DeviceInfoProvider,
    private val gson: Gson,
    connectivityManager: ConnectivityManager,
    private val apiKey: String,
    userAgentHeader: String,
    buildType: BuildType,
) : NetworkClient {
    private val baseUrl = when {
        // Retrofit resolves relative endpoint paths against this URL and requires it to end with
        // '/'. Removing the trailing slash would make Retrofit.Builder.baseUrl reject it. Debug
        // and test builds always point at the test host, and every other build type points at
        // production.
        buildType.isDebugOrTest -> "https://test-server.example/controller/"
        else -> "https://prod-server.example/controller/"
    }

    /**
     * One OkHttp client is built per NetworkImpl. Retrofit uses it, and it is also handed straight
     * to the service behind userService, so all requests share its configuration, such as the user
     * agent.
     */
    private val client = OkHttpClientImpl(app, userAgentHeader, buildType, connectivityManager).createClient()

    /**
     * The injected Gson is used for response conversion, so any type adapters registered on it
     * apply to every service built from this Retrofit instance.
     */
    private val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(
        GsonConverterFactory.create(gson)
    ).build()

    /**
     * Each service is created on first access rather than in the constructor, so unused services
     * are never built. Kotlin's default lazy mode is synchronized, so concurrent first calls still
     * produce a single instance per service.
     */
    private val authService by lazy { AuthTokenService(retrofit, storage) }
    private val deviceService by lazy { DeviceService(retrofit, storage, gson, apiKey) }
    private val miscService by lazy { PlaceholderService(retrofit) }
    private val pairingService by lazy { PairingService(retrofit, storage, apiKey) }
    private val serversService by lazy { ServersConfigService(retrofit, storage, gson, apiKey) }
    private val subjectService by lazy { PurchaseService(retrofit, storage, apiKey) }
    private val userService by lazy { SubjectService(retrofit, client, storage) }
    private val accountService by lazy { UserService(retrofit, storage, device, apiKey) }
    private val mediaService by lazy { ImageUploadService(retrofit, storage) }
    private val feedbackService by lazy { FeedbackService(retrofit, storage) }
    private val hotelService by lazy { HotelService(retrofit, storage) }
    private val statusService by lazy { NotificationService2(retrofit, storage) }

    private companion object

    /**
     * The request body reads the file through the application's ContentResolver, so the Uri must
     * still be readable when the upload actually runs, not just when this method is called.
     */
    private fun createRequestBody(uri: Uri): RequestBody {
        return ContentUriRequestBody(app.contentResolver, uri)
    }

    override suspend fun getSubjects(userId: String): Result<List<Subject>, Exception> {
        return userService.getSubjects(userId)
    }

    override suspend fun deleteDevice(userId: String): Result<Unit, Exception> {
        return subjectService.purchaseInApp(userId)
    }

    override suspend fun requestPairing(userId: String, deviceId: String): Result<Pairing, Exception> {
        return pairingService.generatePairingCode(userId, deviceId)
    }

    override suspend fun loginWithPassword(
        referralCode: String,
        email: String,
        password: String,
        smsOptIn: Boolean,
        emailOptIn: Boolean,
        pushOptIn: Boolean,
    ): Result<User, Exception> {
        // The arguments are positional and in a different order from this method's parameters: the
        // three opt-in flags come before email and password. Reordering either signature without
        // updating this call would silently swap values of the same type.
        return accountService.registerTrialFree(
            referralCode,
            smsOptIn,
            emailOptIn,
            pushOptIn,
            email,
            password
        )
    }

    override suspend fun getLocalIpAddress(): Result<InetAddress, Exception> {
        // InetAddress.getLocalHost() can block on a hostname lookup, so it runs on the dispatcher
        // given here and not on the caller's thread. Any exception it throws, such as an
        // unresolvable local host name, is returned as a Failure and does not propagate.
        return withContext(Dispatchers.b()) {
            try {
                Success(InetAddress.getLocalHost())
            } catch (e: Exception) {
                Failure(e)
            }
        }
    }

    override suspend fun updateLocation(userId: String, location: UserLocation): Result<Unit, Exception> {
        return subjectService.createHotelSubscription(userId, location)
    }

    override suspend fun deletePairing(pairingCode: String): Result<Unit, Exception> {
        return pairingService.deletePairingCode(pairingCode)
    }

    override suspend fun logout(): Result<Unit, Exception> {
        return accountService.deleteAccount()
    }

    override suspend fun registerUserWithEmail(
        email: String,
        password: String,
        referralCode: String,
        smsOptIn: Boolean,
        emailOptIn: Boolean,
        pushOptIn: Boolean,
    ): Result<User, Exception> {
        return accountService.upgradeAnonymous(
            email,
            password,
            referralCode,
            smsOptIn,
            emailOptIn,
            pushOptIn
        )
    }

    override suspend fun getSubjectToken(subjectId: String): Result<String, Exception> {
        return userService.getSubjectSnapshot(subjectId)
    }

    override suspend fun registerDevice(
        userId: String,
        deviceName: String,
        capabilities: Capabilities,
    ): Result<Device, Exception> {
        return deviceService.registerDevice(userId, deviceName, capabilities)
    }

    override suspend fun saveSubject(userId: String, subject: Subject): Result<Subject, Exception> {
        // The userId parameter is not forwarded here; only the subject itself is sent.
        return userService.editSubject(subject)
    }

    override suspend fun updateSubject(userId: String, subject: Subject): Result<Subject, Exception> {
        return userService.createSubject(userId, subject)
    }

    override suspend fun unpairDevice(subjectId: String, deviceId: String): Result<Unit, Exception> {
        return deviceService.deleteDevice(subjectId, deviceId)
    }

    override suspend fun loginWithSocial(
        idToken: String,
        userId: String,
        loginType: LoginType,
    ): Result<User, Exception> {
        // Only Google is routed to the server. Any other login type returns a Failure immediately,
        // without a network request, so adding a new type needs a branch here.
        return when (loginType) {
            LoginType.GOOGLE -> accountService.loginWithGoogle(idToken, userId)
            else -> Failure(Exception("No social login"))
        }
    }

    override suspend fun clearSubjects(): Result<Unit, Exception> {
        return subjectService.verifyPurchases()
    }

    override suspend fun changePassword(
        currentPassword: String,
        newPassword: String,
    ): Result<Unit, Exception> {
        return accountService.changePassword(currentPassword, newPassword)
    }

    override suspend fun deleteSubject(subjectId: String): Result<Unit, Exception> {
        return userService.deleteSubject(subjectId)
    }

    override suspend fun resetPassword(email: String): Result<Unit, Exception> {
        return accountService.resetPassword(email)
    }

    override suspend fun signUpWithEmail(
        email: String,
        password: String,
        referralCode: String,
    ): Result<User, Exception> {
        return accountService.loginWithEmail(email, password, referralCode)
    }

    override suspend fun getCurrentUser(): Result<User, Exception> {
        return accountService.getUser()
    }

    override suspend fun uploadMediaFile(file: SubjectMediaFile): Result<Unit, Exception> {
        // The subject id and the body come from the same SubjectMediaFile, which keeps the
        // uploaded content tied to the subject it belongs to.
        return mediaService.addImage(
            file.subjectId,
            createRequestBody(file.uri)
        )
    }

    override suspend fun unlinkHotel(sessionId: String): Result<Unit, Exception> {
        return hotelService.sendHotelEmail(sessionId)
    }

    /**
     * Unlike the other calls, this result is not wrapped in Result, so any exception from the
     * service reaches the caller directly.
     */
    override suspend fun getSubjectAuth(): SubjectAuth {
        return userService.getAuthorization()
    }

    override suspend fun sendFeedback(message: FeedbackRequest): Result<Unit, Exception> {
        return feedbackService.submitFeedback(message)
    }

    override suspend fun checkAuthentication(): Result<Boolean, Exception> {
        return authService.refreshTokens()
    }

    override suspend fun removeSubject(subjectId: String): Result<Unit, Exception> {
        return subjectService.purchaseSubscription(subjectId)
    }

    override suspend fun createPairing(code: String, deviceId: String): Result<Pairing, Exception> {
        return pairingService.consumePairingCode(code, deviceId)
    }

    override suspend fun getServersSettings(): Result<ServersSettings, Exception> {
        return serversService.fetchServersConfig()
    }

    override suspend fun clearStatus(id: String): Result<Unit, Exception> {
        return statusService.unsubscribe(id)
    }

    /**
     * This returns the same build-type-dependent URL that Retrofit was configured with, so callers
     * can build absolute links that match the active server.
     */
    override fun getBaseUrl(): String = baseUrl

    override suspend fun getHotel(): Result<Hotel, Exception> {
        return hotelService.getHotel()
    }

    override suspend fun setStatusMessage(message: String, sessionId: String): Result<Unit, Exception> {
        return statusService.subscribe(message, sessionId)
    }

    override suspend fun getDevices(subjectId: String): Result<List<Device>, Exception> {
        return deviceService.getDevices2(subjectId)
    }

    override suspend fun setStatus(status: StatusType, text: String): Result<Unit, Exception> {
        return statusService.updateStatus(status, text)
    }

    override suspend fun deleteStatusEntry(id: String): Result<Unit, Exception> {
        return statusService.sendUpdate(id)
    }

    override suspend fun loginWithToken(
        token: String,
        email: String,
        password: String,
        smsOptIn: Boolean,
        emailOptIn: Boolean,
        pushOptIn: Boolean,
    ): Result<User, Exception> {
        // As with the other registration calls, the opt-in flags are passed ahead of email and
        // password, so keep this order aligned with the callee's parameter list.
        return accountService.registerFree(
            token,
            smsOptIn,
            emailOptIn,
            pushOptIn,
            email,
            password
        )
    }
}
