/*
 * Holds the current user's account and the flags kept on the device. One User is cached in memory
 * and mirrored as JSON in DeviceStorage. Login, registration, loading and account deletion fetch a
 * User through NetworkClient and then pass it to updateUser, which refreshes the cache, the stored
 * copy, the Firebase group topic and the Koin user property. Logout and group clearing undo those
 * steps. The remaining methods read or update single storage counters and flags, or combine them
 * with remote config thresholds to decide whether alerts, rating prompts and sale screens should
 * show.
 */
package cz.talsator.monitoring.core.repositories.user

import android.net.Uri
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import cz.talsator.monitoring.core.models.Feedback
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.config.DeviceConfig
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.getOrNull
import cz.talsator.monitoring.device.models.PurchasePeriod
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.network.models.AccountState
import cz.talsator.monitoring.network.models.Hotel
import cz.talsator.monitoring.network.models.LoginType
import cz.talsator.monitoring.network.models.SignUpChannel
import cz.talsator.monitoring.network.models.User
import cz.talsator.monitoring.network.exceptions.DeviceHasNoGroupException
import app.monitoring.mapping.toFeedbackRequest
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Every result is wrapped in Success or Failure. Network failures are passed on unchanged, while
 * local exceptions usually become a new Failure with a generic message.
 */
class UserRepositoryImpl(
    private val gson: Gson,
    private val network: NetworkClient,
    private val storage: DeviceStorage,
    private val device: DeviceInfoProvider,
    private val remoteConfig: DeviceConfig
) : UserRepository {

    /**
     * In-memory copy of the current user. updateUser and the offline branch of loadCurrentUser set
     * it, and logOutDevice and clearGroupCache null it. Reads such as getLoggedEmail,
     * checkSaleScreenShown, needsSubscriptionAttention and registerUser only see what is cached
     * here and never load from storage.
     */
    private var user: User? = null

    /**
     * Answers from the stored master-monitoring tutorial flag, which setMonitoringFlag sets to
     * true.
     */
    override suspend fun isSyncPending(): Boolean {
        return storage.isMasterMonitoringTutorialDone()
    }

    /**
     * Decides from two stored counters: app starts (raised by clearMonitoringData) and alert
     * cancellations (raised by clearQuestionnaireCount). Once the questionnaire is marked done,
     * the alert never shows.
     */
    override suspend fun checkQuestionnaireAlert(): Result<Boolean, Exception> {
        if (storage.isQuestionnaireDone()) {
            Timber.d("Questionnaire already done")
            return Success(false)
        }
        val appStartCount = storage.getQuestionnaireAppStartCount()
        val alertAppStartCount = storage.getQuestionnaireCancelledCount()
        Timber.d("Questionnaire app start count: $appStartCount")
        Timber.d("Questionnaire was cancelled $alertAppStartCount")
        // The alert shows on every third start from the third onward, and stops after three
        // cancellations. With 6 starts and 1 cancellation it shows. With 4 starts it does not,
        // because 4 % 3 != 0. With 9 starts and 3 cancellations it does not.
        val shouldShow = if (appStartCount < 3 || appStartCount % 3 != 0 || alertAppStartCount > 2) {
            false
        } else {
            true
        }
        Timber.d("Questionnaire alert should be shown: $shouldShow")
        return Success(shouldShow)
    }

    override fun updateRateTimestamp() {
        Timber.d("Update rate")
        // Sets the stored rated flag, and shouldShowRatingDialog then returns false from this
        // point on.
        storage.markRated()
    }

    override suspend fun isRatingRequested(): Boolean {
        // Reads the logged-in flag, which the login, registration and anonymous-creation paths set
        // to true after saving the user.
        return storage.isUserLogged()
    }

    override suspend fun checkSaleScreenShown(): Result<Boolean, Exception> {
        val saleScreenShown = storage.isSaleScreenShown()
        // With no cached user, this counts as no annual subscription, so the screen shows unless
        // the shown flag is already set.
        val annualSubscriptionPurchased = user?.let {
            it.purchases?.subscriptions
                ?.find { it.period == PurchasePeriod.PURCHASE_PERIOD_ANNUAL } != null
        } ?: false
        val shouldShow = !saleScreenShown && !annualSubscriptionPurchased
        Timber.d("Sale screen shown: $saleScreenShown. Purchased annual: $annualSubscriptionPurchased")
        return Success(shouldShow)
    }

    /**
     * Returns true only for TrialExpired or PremiumExpired. A failure to load the user is passed
     * through unchanged.
     */
    override suspend fun checkUserAccountExpired(isOnline: Boolean): Result<Boolean, Exception> {
        return when (val userState = getUserAccountState(isOnline)) {
            is Success -> {
                val shouldShow = userState.value == UserAccountState.TrialExpired ||
                        userState.value == UserAccountState.PremiumExpired
                Timber.d("User account expired: $shouldShow")
                Success(shouldShow)
            }

            is Failure -> {
                userState
            }
        }
    }

    override fun disableQuestionnaire() {
        // Once this flag is set, checkQuestionnaireAlert returns false no matter what the counters
        // say.
        storage.setQuestionnaireDone(true)
    }

    override suspend fun deleteAccountLocally(): Boolean {
        return storage.hasUser()
    }

    override fun clearStoredState() {
        // Resets the monitor session count that shouldShowRatingDialog compares against the
        // required number of sessions.
        storage.clearMonitorSessionsCount()
    }

    override suspend fun isFeatureEnabled(): Boolean {
        // Reads the slave-monitoring tutorial flag, which enableRecurrence sets to true.
        return storage.isSlaveMonitoringTutorialDone()
    }

    override suspend fun removeQuestionnaireRecurrence() {
        // Only local storage is cleared here, and nothing is sent over the network.
        storage.clearQuestionnaire()
        Timber.d("Removed questionnaire recurrence from local storage")
    }

    override suspend fun enableRecurrence() {
        storage.setSlaveMonitoringTutorialDone(true)
    }

    /**
     * The Koin header properties and the Firebase topic are dropped before the network call, so
     * they are gone even if the deletion fails. Stored session data is cleared only on success.
     */
    override suspend fun logOutDevice(deviceId: String, groupId: String): Result<Unit, Exception> {
        Timber.d("Log out - Delete device $deviceId from group $groupId.")
        KoinJavaComponent.getKoin().deleteProperty("x-device-uuid")
        KoinJavaComponent.getKoin().deleteProperty("x-user-uuid")
        // This must run before the cache is nulled, because it reads the group id from the cached
        // user.
        unsubscribeFromGroupTopic()
        user = null
        return when (val result = network.deleteDevice(deviceId, groupId)) {
            is Success -> {
                result.value
                storage.clearSession()
                Success(Unit)
            }

            is Failure -> {
                result
            }
        }
    }

    override suspend fun sendUserFeedback(feedback: Feedback): Result<Unit, Exception> {
        Timber.d("Sending user feedback: $feedback")
        return network.sendFeedback(feedback.toFeedbackRequest())
    }

    /**
     * The suffixes checked below mark synthetic accounts, such as the one generateAnonymousEmail
     * makes. For those accounts, and when no user is cached, the method returns null.
     */
    override fun getLoggedEmail(): String? {
        user?.let { u ->
            val isAnonymousEmail = u.email.endsWith("@anonymous-user.anonymous")
            val isTrialEmail = u.email.endsWith("@trial-user.trial")
            val isDeletedEmail = u.email.endsWith("@deleted")
            return if (!isAnonymousEmail && !isTrialEmail && !isDeletedEmail) {
                Timber.d("User is logged as ${u.email}")
                u.email
            } else {
                Timber.d("User isn't logged under his email")
                null
            }
        }
        return null
    }

    /**
     * Steps run in order: cache, subscribe to the group topic, store the JSON, set the Koin
     * property. If a later step throws, the cache already holds the new user, and the Failure
     * carries a generic message instead of the cause.
     */
    override suspend fun updateUser(user: User): Result<User, Exception> {
        return try {
            Timber.d("Updating user: $user")
            this.user = user
            FirebaseMessaging.getInstance().subscribeToTopic(user.groupId)
            val userString = gson.toJson(user)
            storage.setUser(userString)
            KoinJavaComponent.getKoin().setProperty("x-user-uuid", user.appUserId)
            Success(user)
        } catch (e: Exception) {
            Failure(Exception("Cannot update user"))
        }
    }

    override suspend fun isTrialStarted(): Boolean {
        return storage.getScreenshotTutorialDone()
    }

    override suspend fun saveTrialTime(trialTimePeriod: Long): Result<Unit, Exception> {
        Timber.d("Save trial time: $trialTimePeriod")
        // Whatever is stored here replaces the remote config default in getTrialTime, as long as
        // it is not -1.
        storage.setRemainingTrialTime(trialTimePeriod)
        return Success(Unit)
    }

    override fun setSaleScreenShown() {
        storage.setSaleScreenShown(true)
    }

    /**
     * Runs the same local teardown as logOutDevice, but makes no network call and leaves the Koin
     * properties in place.
     */
    override suspend fun clearGroupCache(): Result<Unit, Exception> {
        Timber.d("Clear group cache after being deleted from group on other device")
        unsubscribeFromGroupTopic()
        user = null
        storage.clearSession()
        return Success(Unit)
    }

    /**
     * Example: if review is enabled, the user has not rated, 3 sessions are stored and 3 are
     * required, it returns true. With only 2 sessions it returns false. The session count grows
     * only through checkMonitorSession.
     */
    override suspend fun shouldShowRatingDialog(): Result<Boolean, Exception> {
        val alreadyRated = storage.isRated()
        val numberOfSessions = storage.getMonitorSessionsCount()
        val countSettings = remoteConfig.getRatingConfiguration()
        val requiredNumberOfSessions = countSettings.nuberOfMonitoring
        val appStoreReviewEnabled = countSettings.storeReviewEnabled
        val shouldShow = appStoreReviewEnabled && !alreadyRated && numberOfSessions >= requiredNumberOfSessions
        Timber.d("User rated: $alreadyRated. Sessions count: $numberOfSessions")
        Timber.d("Required number of sessions: $requiredNumberOfSessions. Show: $shouldShow")
        return Success(shouldShow)
    }

    override suspend fun setTrialFlag(started: Boolean) {
        // The boolean is written to the stored mocking-location flag.
        storage.setMockingUserLocation(started)
    }

    override suspend fun setMonitoringFlag() {
        storage.setMasterMonitoringTutorialDone(true)
    }

    /**
     * A stored value of -1 means no trial time has been saved yet. In that case the remote config
     * period in seconds is converted to milliseconds, so 86400 seconds becomes 86400000.
     */
    override suspend fun getTrialTime(): Long {
        val trialTimeFromStorage = storage.getRemainingTrialTime()
        Timber.tag("TrialTime").d("Got trial time from storage: $trialTimeFromStorage")
        return if (trialTimeFromStorage == (-1).toLong()) {
            val trialTimeFromConfig = remoteConfig.getTrialPeriod().trialPeriodSec
            val trialTimeMillis = TimeUnit.SECONDS.toMillis(trialTimeFromConfig)
            Timber.d("Got trial time from remote config: $trialTimeMillis")
            trialTimeMillis
        } else {
            trialTimeFromStorage
        }
    }

    /**
     * A failed purchase verification is only logged. The user is still saved and marked as logged
     * in.
     */
    override suspend fun loginWithSocial(
        token: String,
        refreshToken: String,
        loginType: LoginType
    ): Result<Unit, Exception> {
        Timber.d("Login user via Google:")
        val loginResult = network.loginWithSocial(token, refreshToken, loginType)
        return when (loginResult) {
            is Success -> {
                val user = loginResult.value
                val verifyResult = network.verifyPurchases()
                if (verifyResult is Failure) {
                    verifyResult.exception
                    Timber.e("socialLogin(): purchases verification failed")
                }
                Timber.d("Logged user: $user")
                when (val saveResult = updateUser(user)) {
                    is Success -> {
                        saveResult.value
                        storage.setUserLogged(true)
                        Success(Unit)
                    }

                    is Failure -> {
                        saveResult
                    }
                }
            }

            is Failure -> {
                loginResult
            }
        }
    }

    override suspend fun changePassword(oldPassword: String, newPassword: String): Result<Unit, Exception> {
        Timber.d("Change password")
        return network.changePassword(oldPassword, newPassword)
    }

    override suspend fun resetPassword(email: String): Result<Unit, Exception> {
        Timber.d("Reset user password with email: $email")
        return network.resetPassword(email)
    }

    override suspend fun loginWithEmail(
        code: String,
        email: String,
        password: String
    ): Result<Unit, Exception> {
        Timber.d("Login user with email: $email")
        return when (val loginResult = network.loginWithEmail(code, email, password)) {
            is Success -> {
                val user = loginResult.value
                // Both verification outcomes end in the same save-and-mark-logged steps. The
                // Failure branch only adds an error log.
                when (val verifyResult = network.verifyPurchases()) {
                    is Success -> {
                        Timber.d("Logged user: $user")
                        when (val saveResult = updateUser(user)) {
                            is Success -> {
                                saveResult.value
                                storage.setUserLogged(true)
                                Success(Unit)
                            }

                            is Failure -> {
                                saveResult
                            }
                        }
                    }
                    is Failure -> {
                        verifyResult.exception
                        Timber.e("loginUserWithEmail(): purchases verification failed")
                        Timber.d("Logged user: $user")
                        when (val saveResult = updateUser(user)) {
                            is Success -> {
                                saveResult.value
                                storage.setUserLogged(true)
                                Success(Unit)
                            }

                            is Failure -> {
                                saveResult
                            }
                        }
                    }
                }
            }

            is Failure -> {
                loginResult
            }
        }
    }

    override suspend fun clearQuestionnaireCount() {
        storage.incrementQuestionnaireCancelledCount()
    }

    override suspend fun getHotel(): Result<Hotel, Exception> = network.getHotel()

    override suspend fun sendHotelEmail(hotelCode: String): Result<Unit, Exception> {
        Timber.d("Sending hotel email: $hotelCode")
        return network.sendHotelEmail(hotelCode)
    }

    override suspend fun clearMonitoringData() {
        storage.incrementQuestionnaireAppStartCount()
    }

    override suspend fun registerUser(
        name: String,
        email: String,
        password: String,
        isPremium: Boolean
    ): Result<Unit, Exception> {
        Timber.d("Registering user with email: $email")
        // If a user is cached, an anonymous email leads to convertAnonymousUser. Otherwise a
        // premium request or a trial email leads to convertTrialUser, and everything else goes to
        // registerUser.
        val registrationResult = user?.let {
            if (it.hasAnonymousEmail) {
                network.convertAnonymousUser(
                    name = name,
                    email = email,
                    password = password
                )
            } else {
                if (isPremium || user?.hasTrialEmail == true) {
                    network.convertTrialUser(
                        name = name,
                        email = email,
                        password = password
                    )
                } else {
                    network.registerUser(
                        name = name,
                        email = email,
                        password = password
                    )
                }
            }
        } ?: run {
            // This branch runs only when no user is cached, so the trial-email check is false and
            // isPremium alone chooses between convertTrialUser and registerUser.
            if (isPremium || user?.hasTrialEmail == true) {
                network.convertTrialUser(
                    name = name,
                    email = email,
                    password = password
                )
            } else {
                network.registerUser(
                    name = name,
                    email = email,
                    password = password
                )
            }
        }
        return when (registrationResult) {
            is Success -> {
                val user = registrationResult.value
                Timber.d("New registered user: $user")
                when (val saveResult = updateUser(user)) {
                    is Success -> {
                        saveResult.value
                        storage.setUserLogged(true)
                        Success(Unit)
                    }

                    is Failure -> {
                        saveResult
                    }
                }
            }

            is Failure -> {
                registrationResult
            }
        }
    }

    override suspend fun setFeatureDisabled() {
        storage.setOnBoardingDone(true)
    }

    /**
     * Loads the user through loadCurrentUser with its default argument. A blank group id is
     * reported as DeviceHasNoGroupException instead of an empty Success.
     */
    override suspend fun getGroupId(): Result<String, Exception> {
        return when (val userResult = loadCurrentUser()) {
            is Success -> {
                val user = userResult.value
                Timber.d("Group ID from user: ${user.groupId}")
                if (!user.groupId.isBlank()) {
                    Success(user.groupId)
                } else {
                    Timber.w("No group found")
                    Failure(DeviceHasNoGroupException())
                }
            }
            is Failure -> userResult
        }
    }

    /**
     * The server account is deleted first. If that fails, the method returns early and the device
     * stays logged in locally. After a successful delete, logOutDevice removes the device and
     * clears local state.
     */
    override suspend fun deleteAccount(deviceId: String, groupId: String): Result<Unit, Exception> {
        Timber.d("Delete account")
        when (val deleteResult = network.deleteAccount()) {
            is Success -> {
                deleteResult.value
            }
            is Failure -> {
                return deleteResult
            }
        }

        return when (val logoutResult = logOutDevice(deviceId, groupId)) {
            is Success -> {
                logoutResult.value
                Success(Unit)
            }
            is Failure -> {
                logoutResult
            }
        }
    }

    /**
     * Registers with a random anonymous email and the fixed password from getStaticPassword.
     * Unlike registerUser, it returns the saved User instead of Unit.
     */
    override suspend fun createAnonymousUser(
        name: String
    ): Result<User, Exception> {
        val anonymousEmail = generateAnonymousEmail()
        val staticPassword = getStaticPassword()
        val result = network.registerUser(
            name = name,
            email = anonymousEmail,
            password = staticPassword,
            isAbandonedCartEmail = true
        )
        return when (result) {
            is Success -> {
                val user = result.value
                Timber.d("New anonymous user: $user")
                when (val updateResult = updateUser(user)) {
                    is Success -> {
                        updateResult.value
                        storage.setUserLogged(true)
                        Success(user)
                    }
                    is Failure -> {
                        updateResult
                    }
                }
            }
            is Failure -> {
                result
            }
        }
    }

    override suspend fun generateAnonymousEmail(): String {
        // The suffix matches the one getLoggedEmail filters out, so these accounts never report an
        // email.
        return UUID.randomUUID().toString() + "@anonymous-user.anonymous"
    }

    /**
     * The Result from device.createImageUri is returned as is. Only thrown exceptions become a
     * generic Failure.
     */
    override suspend fun createFeedbackFile(): Result<Uri, Exception> {
        return try {
            Timber.d("Create feedback file")
            device.createImageUri()
        } catch (e: Exception) {
            Timber.e("Failed to create feedback file")
            Failure(Exception("Cannot create feedback file"))
        }
    }

    override suspend fun deleteFeedbackFile(feedbackFileUri: Uri): Result<Unit, Exception> {
        return try {
            device.deleteImage(feedbackFileUri)
        } catch (e: Exception) {
            Timber.e("Failed to delete feedback file")
            Failure(Exception("Cannot delete feedback file"))
        }
    }

    override suspend fun getStaticPassword(): String {
        return "password"
    }

    /**
     * Sessions shorter than the remote config duration are ignored. Longer ones raise the stored
     * session count that shouldShowRatingDialog reads, and the method returns true.
     */
    override suspend fun checkMonitorSession(numberOfFrames: Long): Result<Boolean, Exception> {
        val countSettings = remoteConfig.getRatingConfiguration()
        val requiredNumberOfFrames = TimeUnit.MILLISECONDS.toMillis(countSettings.durationOfMonitorings)
        return if (numberOfFrames < requiredNumberOfFrames) {
            Timber.d("Monitor session wasn't long enough")
            Success(false)
        } else {
            Timber.d("Update monitor session count")
            storage.incrementMonitorSessionsCount()
            Success(true)
        }
    }

    override suspend fun getUserAccountState(isOnline: Boolean): Result<UserAccountState, Exception> {
        return when (val userResult = loadCurrentUser(isOnline)) {
            is Success -> {
                val user = userResult.value
                // The hotel is fetched only for PREMIUM users who signed up through the MASTER
                // channel. If that fetch fails, getOrNull gives null, and evaluation falls through
                // to the promo code or plain Premium cases.
                val accountState = if (user.accountState == AccountState.PREMIUM &&
                    user.signUpChannel == SignUpChannel.MASTER) {
                    Timber.d("Check hotel premium")
                    val hotel = network.getHotel().getOrNull()
                    Timber.d("Got hotel: $hotel")
                    user.evaluateAccountState(hotel)
                } else {
                    user.evaluateAccountState()
                }
                Timber.d("User account state: $accountState")
                Success(accountState)
            }
            is Failure -> userResult
        }
    }

    /**
     * Without a cached user this returns false. With one, it returns true for a missing
     * subscription or a trial email.
     */
    override suspend fun needsSubscriptionAttention(): Boolean {
        user?.let { user ->
            val shouldAttentionBeDisplayed = (user.accountState == AccountState.REGISTERED_MISSING_SUBSCRIPTION) ||
                    user.hasTrialEmail
            return shouldAttentionBeDisplayed
        }
        return false
    }

    override suspend fun isOnboardingDone(): Boolean {
        return storage.isOnBoardingDone()
    }

    private fun unsubscribeFromGroupTopic() {
        // Does nothing when no user is cached or when the user has no group id.
        user?.let {
            it.groupId?.let { groupId ->
                FirebaseMessaging.getInstance().unsubscribeFromTopic(groupId)
            }
        }
    }

    /**
     * The online path always fetches from the network and overwrites the cache through updateUser.
     * The offline path tries the memory cache first, then the stored JSON, and caches what it
     * parses. Any thrown exception, such as a JSON parse error, is returned as Failure(e).
     */
    override suspend fun loadCurrentUser(isOnline: Boolean): Result<User, Exception> {
        return try {
            if (isOnline) {
                Timber.d("Getting user online")
                when (val userResult = network.getUser()) {
                    is Success -> {
                        val user = userResult.value
                        // Purchases are re-verified only for PREMIUM_EXPIRED, and only a failure
                        // is logged. The user already fetched is returned as it was, not fetched
                        // again after verification.
                        if (user.accountState == AccountState.PREMIUM_EXPIRED) {
                            val verifyResult = network.verifyPurchases()
                            if (verifyResult is Failure) {
                                verifyResult.exception
                                Timber.e("loginUserWithEmail(): purchases verification failed")
                            }
                        }
                        // The result of saving the user is not checked; the loaded user is returned either way
                        updateUser(user)
                        Success(user)
                    }
                    is Failure -> {
                        userResult
                    }
                }
            } else {
                user?.let {
                    Timber.d("Getting user $it from repository cache")
                    return Success(it)
                }
                Timber.d("Getting user from storage")
                val userString = storage.getUser()
                Timber.d("User string: $userString")
                // A blank stored string means no user was ever saved or the session was cleared.
                // This is reported as a Failure, not as an exception.
                if (userString.isNotBlank()) {
                    val user = gson.fromJson(userString, User::class.java)
                    Timber.d("User successfully loaded: $user")
                    this.user = user
                    Success(user)
                } else {
                    Failure(NullPointerException("User is null"))
                }
            }
        } catch (e: Exception) {
            Timber.e("Cannot get user due to: $e")
            Failure(e)
        }
    }

    /**
     * Cases are checked top to bottom and the first match wins. A PREMIUM user with a hotel and
     * validTo becomes HotelPremium. Without a hotel but with a promo code, the user becomes
     * PromoCodePremium. Otherwise PREMIUM becomes plain Premium.
     */
    private suspend fun User.evaluateAccountState(hotel: Hotel? = null): UserAccountState {
        // getTrialTime reads storage or remote config on every call, even when a premium state
        // decides the result and the value goes unused.
        val trialTimeSec = getTrialTime()
        val state = when {
            this.accountState == AccountState.PREMIUM && hotel != null && this.validTo != null -> {
                UserAccountState.HotelPremium(
                    hotelName = hotel.name,
                    remainingTime = this.validTo!!
                )
            }
            this.accountState == AccountState.PREMIUM && this.promoCode != null -> {
                UserAccountState.PromoCodePremium(this.promoCode!!)
            }
            this.accountState == AccountState.PREMIUM -> {
                UserAccountState.Premium
            }
            this.accountState == AccountState.PREMIUM_PENDING -> {
                UserAccountState.PremiumPending
            }
            this.accountState == AccountState.PREMIUM_EXPIRED -> {
                UserAccountState.PremiumExpired
            }
            // Any non-premium state other than TRIAL_EXPIRED counts as a trial only while the
            // trial time is above zero. For example, a stored time of 0 gives TrialExpired.
            trialTimeSec > 0 && this.accountState != AccountState.TRIAL_EXPIRED -> {
                Timber.tag("TrialTime").e("Trial time period: $trialTimeSec")
                UserAccountState.Trial(trialTimeSec)
            }
            else -> {
                Timber.tag("TrialTime").e("Trial time expired")
                UserAccountState.TrialExpired
            }
        }
        Timber.d("User account state: ${this.accountState}")
        return state
    }

    private companion object
}
