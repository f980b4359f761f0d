/*
 * Contract for the user's account: login, registration, passwords, group and device removal,
 * hotel, feedback files, and locally kept flags, counters and trial time. Most members suspend,
 * and fallible ones return Result with an Exception side.
 */
package cz.talsator.monitoring.core.repositories.user

import android.net.Uri
import cz.talsator.monitoring.core.models.Feedback
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.network.models.Hotel
import cz.talsator.monitoring.network.models.LoginType
import cz.talsator.monitoring.network.models.User

/**
 * The user's account, login and the locally stored flags and counters (tutorials, questionnaire,
 * rating, trial time); implemented by [UserRepositoryImpl].
 */
interface UserRepository {
    /**
     * A plain Boolean result like this carries no error, while members returning Result report
     * failure as its Exception side.
     */
    suspend fun isSyncPending(): Boolean
    suspend fun checkQuestionnaireAlert(): Result<Boolean, Exception>
    fun updateRateTimestamp()
    suspend fun isRatingRequested(): Boolean
    suspend fun checkSaleScreenShown(): Result<Boolean, Exception>
    /**
     * The caller passes whether the device is online, as it does for getUserAccountState and
     * loadCurrentUser.
     */
    suspend fun checkUserAccountExpired(isOnline: Boolean): Result<Boolean, Exception>
    fun disableQuestionnaire()
    suspend fun deleteAccountLocally(): Boolean
    fun clearStoredState()
    suspend fun isFeatureEnabled(): Boolean
    suspend fun removeQuestionnaireRecurrence()
    suspend fun enableRecurrence()
    suspend fun logOutDevice(deviceId: String, groupId: String): Result<Unit, Exception>
    suspend fun sendUserFeedback(feedback: Feedback): Result<Unit, Exception>
    /**
     * Nullable and callable without a coroutine, so callers must handle null.
     */
    fun getLoggedEmail(): String?
    suspend fun updateUser(user: User): Result<User, Exception>
    suspend fun isTrialStarted(): Boolean
    /**
     * The trial period is a Long, and getTrialTime hands back a Long without a Result wrapper.
     */
    suspend fun saveTrialTime(trialTimePeriod: Long): Result<Unit, Exception>
    suspend fun getTrialTime(): Long
    fun setSaleScreenShown()
    suspend fun clearGroupCache(): Result<Unit, Exception>
    suspend fun shouldShowRatingDialog(): Result<Boolean, Exception>
    suspend fun setTrialFlag(started: Boolean)
    suspend fun setMonitoringFlag()
    suspend fun loginWithSocial(token: String, refreshToken: String, loginType: LoginType): Result<Unit, Exception>
    suspend fun changePassword(oldPassword: String, newPassword: String): Result<Unit, Exception>
    suspend fun resetPassword(email: String): Result<Unit, Exception>
    suspend fun loginWithEmail(code: String, email: String, password: String): Result<Unit, Exception>
    suspend fun clearQuestionnaireCount()
    suspend fun getHotel(): Result<Hotel, Exception>
    suspend fun sendHotelEmail(hotelCode: String): Result<Unit, Exception>
    suspend fun clearMonitoringData()
    suspend fun registerUser(name: String, email: String, password: String, isPremium: Boolean): Result<Unit, Exception>
    suspend fun setFeatureDisabled()
    /**
     * GetDevicesWithStateUseCase calls this first and returns its failure unchanged, so an error
     * here hides the whole device list.
     */
    suspend fun getGroupId(): Result<String, Exception>
    /**
     * Takes device and group ids like logOutDevice, while deleteAccountLocally takes none and
     * returns a Boolean.
     */
    suspend fun deleteAccount(deviceId: String, groupId: String): Result<Unit, Exception>
    suspend fun createAnonymousUser(name: String): Result<User, Exception>
    suspend fun generateAnonymousEmail(): String
    /**
     * The returned Uri is the type deleteFeedbackFile accepts, so a caller can pass the created
     * file back for removal.
     */
    suspend fun createFeedbackFile(): Result<Uri, Exception>
    suspend fun deleteFeedbackFile(feedbackFileUri: Uri): Result<Unit, Exception>
    suspend fun getStaticPassword(): String
    suspend fun checkMonitorSession(numberOfFrames: Long): Result<Boolean, Exception>
    suspend fun getUserAccountState(isOnline: Boolean): Result<UserAccountState, Exception>
    suspend fun needsSubscriptionAttention(): Boolean
    suspend fun isOnboardingDone(): Boolean
    /**
     * Callers that omit isOnline pass false, and an overriding implementation inherits this
     * default and cannot declare its own.
     */
    suspend fun loadCurrentUser(isOnline: Boolean = false): Result<User, Exception>
}
