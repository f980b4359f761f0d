/*
 * Declares the backend REST contract, grouped by area: token refresh, devices and the local host
 * address, server settings, pairing codes, accounts, subjects and snapshots, feedback and hotel,
 * purchases, and push tokens and status. All calls suspend except getBaseUrl. All calls except
 * getSubjectAuth and getBaseUrl return Result with an Exception as the error side, so callers
 * branch on that value. MqttPairingRepository drives the pairing trio: requestPairing makes a
 * code, createPairing claims one and deletePairing removes one.
 */
package cz.talsator.monitoring.network

import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.device.models.UserLocation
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
import java.net.InetAddress

/**
 * The app's backend: every call of the REST API, implemented by NetworkImpl.
 */
interface NetworkClient {
    suspend fun refreshTokens(): Result<Boolean, Exception>

    suspend fun registerDevice(manufacturer: String, model: String, capabilities: Capabilities): Result<Device, Exception>
    /**
     * Devices are listed, and deleted, within a group id.
     */
    suspend fun fetchDevices(groupId: String): Result<List<Device>, Exception>
    suspend fun deleteDevice(deviceId: String, groupId: String): Result<Unit, Exception>
    suspend fun getLocalHost(): Result<InetAddress, Exception>

    suspend fun fetchServersSettings(): Result<ServersSettings, Exception>

    /**
     * MqttPairingRepository.createPairing calls this with a null groupId and keeps the returned
     * code for deletePairing.
     */
    suspend fun requestPairing(deviceId: String, groupId: String?): Result<Pairing, Exception>
    /**
     * Used by MqttPairingRepository.pairDevice to claim an existing code for this device id. That
     * code is not kept for deletion.
     */
    suspend fun createPairing(code: String, deviceId: String): Result<Pairing, Exception>
    suspend fun deletePairing(pairingCode: String): Result<Unit, Exception>

    suspend fun loginWithEmail(deviceId: String, email: String, password: String): Result<User, Exception>
    suspend fun loginWithSocial(deviceId: String, token: String, loginType: LoginType): Result<User, Exception>
    /**
     * isAbandonedCartEmail defaults to false, so callers pass it only to turn it on.
     */
    suspend fun registerUser(
        name: String,
        email: String,
        password: String,
        isAbandonedCartEmail: Boolean = false
    ): Result<User, Exception>
    suspend fun convertTrialUser(name: String, email: String, password: String): Result<User, Exception>
    suspend fun convertAnonymousUser(name: String, email: String, password: String): Result<User, Exception>
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit, Exception>
    suspend fun resetPassword(email: String): Result<Unit, Exception>
    suspend fun getUser(): Result<User, Exception>
    suspend fun deleteAccount(): Result<Unit, Exception>

    suspend fun createSubject(groupId: String, subject: Subject): Result<Subject, Exception>
    suspend fun editSubject(subjectId: String, subject: Subject): Result<Subject, Exception>
    suspend fun fetchSubjects(groupId: String): Result<List<Subject>, Exception>
    suspend fun deleteSubject(subjectId: String): Result<Unit, Exception>
    suspend fun fetchSnapshot(subjectId: String): Result<String, Exception>
    suspend fun uploadSubjectPhoto(file: SubjectMediaFile): Result<Unit, Exception>
    /**
     * Not wrapped in Result. With a non-null return type, a failure can only surface as a thrown
     * exception.
     */
    suspend fun getSubjectAuth(): SubjectAuth
    /**
     * The only call here that does not suspend.
     */
    fun getBaseUrl(): String

    suspend fun sendFeedback(message: FeedbackRequest): Result<Unit, Exception>
    suspend fun getHotel(): Result<Hotel, Exception>
    suspend fun sendHotelEmail(email: String): Result<Unit, Exception>

    suspend fun createSubscription(originalJson: String): Result<Unit, Exception>
    suspend fun createInApp(originalJson: String): Result<Unit, Exception>
    suspend fun verifyPurchases(): Result<Unit, Exception>
    suspend fun syncPurchases(): Result<Unit, Exception>
    /**
     * The location is a latitude and longitude pair in degrees.
     */
    suspend fun verifyHotelLocation(hotelId: String, location: UserLocation): Result<Unit, Exception>

    suspend fun sendToken(token: String): Result<Unit, Exception>
    /**
     * Sends the token alone, while the variant below also names a subject.
     */
    suspend fun registerFcmToken(fcmToken: String): Result<Unit, Exception>
    suspend fun registerFcmTokenForSubject(subjectId: String, fcmToken: String): Result<Unit, Exception>
    suspend fun unregister(subjectId: String): Result<Unit, Exception>
    suspend fun sendStatus(statusType: StatusType, recipient: String): Result<Unit, Exception>
}
