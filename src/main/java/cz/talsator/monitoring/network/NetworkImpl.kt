/*
 * Implements NetworkClient by building one OkHttp client and one Retrofit instance when
 * constructed, then forwarding each suspend call to one of several service objects. Each service
 * is created lazily on first use. Kotlin runs property initializers in declaration order, so the
 * URL is chosen before the client, and both before Retrofit. Every service shares that Retrofit
 * instance and DeviceStorage, and some also receive the API key, Gson, the device provider or the
 * raw client. Services hand back their Result values unchanged. Only getLocalHost and
 * loginWithSocial build a Success or Failure here.
 */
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
    /**
     * A non-null NetworkSettings.baseUrl wins over the build-type choice. This property must stay
     * above retrofit, which reads it during construction.
     */
    private val baseUrl = NetworkSettings.baseUrl ?: when {
        // Retrofit resolves relative endpoint paths against this URL and requires it to end with
        // '/'. Removing the trailing slash would make Retrofit.Builder.baseUrl reject it. Unless a
        // run sets the backend URL, debug and test builds point at the test host, and every other
        // build type points at production.
        buildType.isDebugOrTest -> "https://test-server.example/controller/"
        else -> "https://prod-server.example/controller/"
    }

    /**
     * The client is built once. Retrofit reuses it, and SubjectService also receives it directly,
     * so both send requests through the same OkHttp configuration.
     */
    private val client = OkHttpClientImpl(app, userAgentHeader, buildType, connectivityManager).buildClient()

    /**
     * The converter uses the injected Gson, so response parsing matches the Gson instance handed
     * to DeviceService and ServersConfigService.
     */
    private val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(
        GsonConverterFactory.create(gson)
    ).build()

    /**
     * The default lazy mode is synchronized, so each service is constructed at most once, even if
     * calls race. None of them exists until a method first touches it.
     */
    private val authService by lazy { AuthTokenService(retrofit, storage) }
    private val deviceService by lazy { DeviceService(retrofit, storage, gson, apiKey) }
    private val miscService by lazy { PlaceholderService(retrofit) }
    private val pairingService by lazy { PairingService(retrofit, storage, apiKey) }
    private val serversService by lazy { ServersConfigService(retrofit, storage, gson, apiKey) }
    private val subjectService by lazy { PurchaseService(retrofit, storage, apiKey) }
    /**
     * This is the only service given the OkHttp client directly in addition to Retrofit.
     */
    private val userService by lazy { SubjectService(retrofit, client, storage) }
    private val accountService by lazy { UserService(retrofit, storage, device, apiKey) }
    private val mediaService by lazy { ImageUploadService(retrofit, storage) }
    private val feedbackService by lazy { FeedbackService(retrofit, storage) }
    private val hotelService by lazy { HotelService(retrofit, storage) }
    private val statusService by lazy { NotificationService2(retrofit, storage) }

    private companion object

    /**
     * The body wraps the content Uri with the app's ContentResolver, so content is read from the
     * resolver rather than from a file path.
     */
    private fun createRequestBody(uri: Uri): RequestBody {
        return ContentUriRequestBody(app.contentResolver, uri)
    }

    /**
     * Subjects are fetched per group id through userService, which holds a SubjectService.
     */
    override suspend fun fetchSubjects(groupId: String): Result<List<Subject>, Exception> {
        return userService.getSubjects(groupId)
    }

    /**
     * The purchase JSON string is forwarded as is to subjectService, which holds a
     * PurchaseService.
     */
    override suspend fun createInApp(originalJson: String): Result<Unit, Exception> {
        return subjectService.purchaseInApp(originalJson)
    }

    /**
     * A null groupId is passed on unchanged, so the pairing service decides what a missing group
     * means.
     */
    override suspend fun requestPairing(deviceId: String, groupId: String?): Result<Pairing, Exception> {
        return pairingService.generatePairingCode(deviceId, groupId)
    }

    /**
     * All three consent flags are fixed to false here, so this path never opts the converted trial
     * user into any of them.
     */
    override suspend fun convertTrialUser(
        name: String,
        email: String,
        password: String,
    ): Result<User, Exception> {
        // The arguments are positional: the three consent flags come before email and password.
        return accountService.registerTrialFree(
            name,
            false,
            false,
            false,
            email,
            password
        )
    }

    /**
     * InetAddress.getLocalHost can block, so it runs on Dispatchers.IO.
     */
    override suspend fun getLocalHost(): Result<InetAddress, Exception> {
        return withContext(Dispatchers.IO) {
            try {
                Success(InetAddress.getLocalHost())
            } catch (e: Exception) {
                // Any Exception, not just UnknownHostException, is caught and returned as Failure
                // instead of being thrown to the caller.
                Failure(e)
            }
        }
    }

    /**
     * The hotel id and user location go to a subscription call on the purchase service.
     */
    override suspend fun verifyHotelLocation(hotelId: String, location: UserLocation): Result<Unit, Exception> {
        return subjectService.createHotelSubscription(hotelId, location)
    }

    override suspend fun deletePairing(pairingCode: String): Result<Unit, Exception> {
        return pairingService.deletePairingCode(pairingCode)
    }

    override suspend fun deleteAccount(): Result<Unit, Exception> {
        return accountService.deleteAccount()
    }

    override suspend fun convertAnonymousUser(
        name: String,
        email: String,
        password: String,
    ): Result<User, Exception> {
        // Unlike registerTrialFree and registerFree, upgradeAnonymous takes email and password
        // before the three flags, all of which are false here.
        return accountService.upgradeAnonymous(
            name,
            email,
            password,
            false,
            false,
            false
        )
    }

    override suspend fun fetchSnapshot(subjectId: String): Result<String, Exception> {
        return userService.getSubjectSnapshot(subjectId)
    }

    override suspend fun registerDevice(
        manufacturer: String,
        model: String,
        capabilities: Capabilities,
    ): Result<Device, Exception> {
        // Manufacturer, model and capabilities are forwarded unchanged to the device service,
        // which also holds the API key and Gson.
        return deviceService.registerDevice(manufacturer, model, capabilities)
    }

    override suspend fun editSubject(subjectId: String, subject: Subject): Result<Subject, Exception> {
        // The subjectId parameter is not forwarded here; only the subject itself is sent.
        return userService.editSubject(subject)
    }

    override suspend fun createSubject(groupId: String, subject: Subject): Result<Subject, Exception> {
        return userService.createSubject(groupId, subject)
    }

    /**
     * Both the device id and the group id are forwarded, so the service can scope the deletion to
     * that group.
     */
    override suspend fun deleteDevice(deviceId: String, groupId: String): Result<Unit, Exception> {
        return deviceService.deleteDevice(deviceId, groupId)
    }

    override suspend fun loginWithSocial(
        deviceId: String,
        token: String,
        loginType: LoginType,
    ): Result<User, Exception> {
        // Only LoginType.GOOGLE reaches the network. Every other type returns a Failure at once.
        // The callee takes the token before the device id, the reverse of this method's parameter
        // order.
        return when (loginType) {
            LoginType.GOOGLE -> accountService.loginWithGoogle(token, deviceId)
            else -> Failure(Exception("No social login"))
        }
    }

    /**
     * Both verifyPurchases and syncPurchases below go through the same verifyPurchases call on the
     * purchase service.
     */
    override suspend fun verifyPurchases(): Result<Unit, Exception> {
        return subjectService.verifyPurchases()
    }

    override suspend fun syncPurchases(): Result<Unit, Exception> {
        return subjectService.verifyPurchases()
    }

    override suspend fun changePassword(
        currentPassword: String,
        newPassword: String,
    ): Result<Unit, Exception> {
        // The current and new passwords are forwarded in that order.
        return accountService.changePassword(currentPassword, newPassword)
    }

    override suspend fun deleteSubject(subjectId: String): Result<Unit, Exception> {
        return userService.deleteSubject(subjectId)
    }

    override suspend fun resetPassword(email: String): Result<Unit, Exception> {
        return accountService.resetPassword(email)
    }

    override suspend fun loginWithEmail(
        deviceId: String,
        email: String,
        password: String,
    ): Result<User, Exception> {
        // The parameters are reordered for the callee, which expects email, password, then device
        // id.
        return accountService.loginWithEmail(email, password, deviceId)
    }

    override suspend fun getUser(): Result<User, Exception> {
        return accountService.getUser()
    }

    override suspend fun uploadSubjectPhoto(file: SubjectMediaFile): Result<Unit, Exception> {
        // The subject id comes from the media file, and the image body streams from its content
        // Uri through createRequestBody.
        return mediaService.addImage(
            file.subjectId,
            createRequestBody(file.uri)
        )
    }

    /**
     * The email address is forwarded to the hotel service.
     */
    override suspend fun sendHotelEmail(email: String): Result<Unit, Exception> {
        return hotelService.sendHotelEmail(email)
    }

    /**
     * This returns SubjectAuth directly rather than a Result, so callers get no Success or Failure
     * wrapper from this method.
     */
    override suspend fun getSubjectAuth(): SubjectAuth {
        return userService.getAuthorization()
    }

    override suspend fun sendFeedback(message: FeedbackRequest): Result<Unit, Exception> {
        return feedbackService.submitFeedback(message)
    }

    /**
     * On success the Boolean comes from the auth service's refresh result, which shares
     * DeviceStorage with the other services.
     */
    override suspend fun refreshTokens(): Result<Boolean, Exception> {
        return authService.refreshTokens()
    }

    override suspend fun createSubscription(originalJson: String): Result<Unit, Exception> {
        return subjectService.purchaseSubscription(originalJson)
    }

    /**
     * Consuming a code returns the resulting Pairing, while requestPairing generates a new code.
     */
    override suspend fun createPairing(code: String, deviceId: String): Result<Pairing, Exception> {
        return pairingService.consumePairingCode(code, deviceId)
    }

    override suspend fun fetchServersSettings(): Result<ServersSettings, Exception> {
        return serversService.fetchServersConfig()
    }

    override suspend fun unregister(subjectId: String): Result<Unit, Exception> {
        // Unsubscribe and subscribe for a subject both go through statusService, which holds a
        // NotificationService2.
        return statusService.unsubscribe(subjectId)
    }

    /**
     * This returns the same URL that Retrofit was configured with, so callers
     * can build absolute links that match the active server.
     */
    override fun getBaseUrl(): String = baseUrl

    override suspend fun getHotel(): Result<Hotel, Exception> {
        return hotelService.getHotel()
    }

    /**
     * The subject id and FCM token are sent together, so the registration is tied to that one
     * subject.
     */
    override suspend fun registerFcmTokenForSubject(subjectId: String, fcmToken: String): Result<Unit, Exception> {
        return statusService.subscribe(subjectId, fcmToken)
    }

    override suspend fun fetchDevices(groupId: String): Result<List<Device>, Exception> {
        return deviceService.getDevices(groupId)
    }

    /**
     * The status type and recipient are forwarded unchanged to updateStatus.
     */
    override suspend fun sendStatus(statusType: StatusType, recipient: String): Result<Unit, Exception> {
        return statusService.updateStatus(statusType, recipient)
    }

    /**
     * sendToken and registerFcmToken both pass their string to the same sendUpdate call.
     */
    override suspend fun sendToken(token: String): Result<Unit, Exception> {
        return statusService.sendUpdate(token)
    }

    override suspend fun registerFcmToken(fcmToken: String): Result<Unit, Exception> {
        return statusService.sendUpdate(fcmToken)
    }

    /**
     * isAbandonedCartEmail fills the second flag position, and the first and third flags are
     * always false.
     */
    override suspend fun registerUser(
        name: String,
        email: String,
        password: String,
        isAbandonedCartEmail: Boolean,
    ): Result<User, Exception> {
        // As with the other registration calls, the consent flags are passed ahead of email and
        // password, so keep this order aligned with the callee's parameter list.
        return accountService.registerFree(
            name,
            false,
            isAbandonedCartEmail,
            false,
            email,
            password
        )
    }
}
