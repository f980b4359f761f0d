/*
 * Keeps the app's flags, counters, session credentials and user data as key/value pairs in two
 * preference stores: a plain store for onboarding and tutorial flags, and a secured store for
 * everything else. Each store is built only on its first access. migratePreferences compares a
 * saved version number with the current one and wipes both stores when they differ, so values read
 * before it runs may still be in the older layout. Counters are updated as a read followed by a
 * write of the value plus one. Clear methods remove single keys, and clearSession groups the ones
 * tied to a signed-in user.
 */
package cz.talsator.monitoring.device.storage

import android.app.Application
import cz.talsator.monitoring.device.storage.sources.PlainPreferences
import cz.talsator.monitoring.device.storage.sources.PreferenceStore
import cz.talsator.monitoring.device.storage.sources.SecuredPreferences

/**
 * Stored in the plain store. migratePreferences clears it along with everything else and then
 * writes it again.
 */
private const val PREFERENCES_VERSION = "preferences_version"

/**
 * These two keys sit above the section markers, but both are read and written through the secured
 * store.
 */
private const val MOCKING_USER_LOCATION = "mocking_user_location"
private const val USER = "user"

// plain storage
private const val ON_BOARDING_DONE = "on_boarding_done"
private const val MASTER_MONITORING_TUTORIAL_DONE = "master_monitoring_tutorial_done"
private const val SLAVE_MONITORING_TUTORIAL_DONE = "slave_monitoring_tutorial_done"
private const val SCREENSHOT_TUTORIAL_DONE = "screenshot_tutorial_done"

// secured storage
private const val MONITOR_SESSIONS_COUNT = "monitor_sessions_count"
private const val REMAINING_TRIAL_TIME = "remaining_trial_time"
private const val SALE_SCREEN_SHOWN = "sale_screen_shown"
private const val ACTUAL_SUBJECT = "actual_subject"
private const val QUESTIONNAIRE_CANCELLED_COUNT = "questionnaire_cancelled_count"
private const val QUESTIONNAIRE_APP_START_COUNT = "questionnaire_app_start_count"
private const val QUESTIONNAIRE_DONE = "questionnaire_done"
private const val QUESTIONNAIRE_SHOWN_COUNT = "questionnaire_shown_count"
private const val SERVERS_SETTINGS = "servers_settings"
private const val RATED = "rated"
private const val ACCESS_TOKEN = "access_token"
private const val REFRESH_TOKEN = "refresh_token"
private const val DEVICE_ID = "device_id"
private const val USER_LOGGED = "user_logged"

class StorageImpl(app: Application) : DeviceStorage {

    /**
     * Wrapping construction in lazy means neither store is created until a property delegating to
     * it is first read.
     */
    private val plainPreferencesLazy = lazy { PlainPreferences(app) }
    private val securedPreferencesLazy = lazy { SecuredPreferences(app) }

    private val plainPreferences: PreferenceStore by plainPreferencesLazy
    private val securedPreferences: PreferenceStore by securedPreferencesLazy

    // Wipes both storages when the stored version differs from the current one
    override suspend fun migratePreferences() {
        // A missing key yields whatever getInt gives without an explicit default. Unless that
        // equals CURRENT_PREFERENCES_VERSION, a fresh install also goes through the wipe, which
        // leaves its empty stores empty.
        if (plainPreferences.getInt(PREFERENCES_VERSION) != CURRENT_PREFERENCES_VERSION) {
            plainPreferences.clear()
            securedPreferences.clear()
            // The version is written after both clears, because writing it first would let the
            // clear erase it and the wipe would repeat on every call.
            plainPreferences.putInt(PREFERENCES_VERSION, CURRENT_PREFERENCES_VERSION)
        }
    }

    override suspend fun isOnBoardingDone() =
        plainPreferences.getBoolean(ON_BOARDING_DONE)

    override fun setOnBoardingDone(done: Boolean) =
        plainPreferences.putBoolean(ON_BOARDING_DONE, done)

    /**
     * Passes an explicit false, unlike the plain-store flags, which use the single-argument
     * overload and its default.
     */
    override suspend fun isUserLogged() =
        securedPreferences.getBoolean(USER_LOGGED, false)

    override fun setUserLogged(logged: Boolean) =
        securedPreferences.putBoolean(USER_LOGGED, logged)

    override suspend fun getScreenshotTutorialDone() =
        plainPreferences.getBoolean(SCREENSHOT_TUTORIAL_DONE)

    override suspend fun isMasterMonitoringTutorialDone() =
        plainPreferences.getBoolean(MASTER_MONITORING_TUTORIAL_DONE)

    override fun setMasterMonitoringTutorialDone(done: Boolean) =
        plainPreferences.putBoolean(MASTER_MONITORING_TUTORIAL_DONE, done)

    override suspend fun isSlaveMonitoringTutorialDone() =
        plainPreferences.getBoolean(SLAVE_MONITORING_TUTORIAL_DONE)

    override fun setSlaveMonitoringTutorialDone(done: Boolean) =
        plainPreferences.putBoolean(SLAVE_MONITORING_TUTORIAL_DONE, done)

    override suspend fun getMonitorSessionsCount() =
        securedPreferences.getInt(MONITOR_SESSIONS_COUNT, 0)

    override suspend fun incrementMonitorSessionsCount() =
        securedPreferences.putInt(MONITOR_SESSIONS_COUNT, getMonitorSessionsCount() + 1)

    override fun clearMonitorSessionsCount() =
        securedPreferences.remove(MONITOR_SESSIONS_COUNT)

    override fun markRated() =
        securedPreferences.putBoolean(RATED, true)

    override suspend fun isRated() =
        securedPreferences.getBoolean(RATED, false)

    override suspend fun isSaleScreenShown() =
        securedPreferences.getBoolean(SALE_SCREEN_SHOWN)

    override fun setSaleScreenShown(shown: Boolean) =
        securedPreferences.putBoolean(SALE_SCREEN_SHOWN, shown)

    fun clearSaleScreenShown() =
        securedPreferences.remove(SALE_SCREEN_SHOWN)

    /**
     * A missing value reads as -1, which keeps "never set" apart from a stored 0.
     */
    override suspend fun getRemainingTrialTime() =
        securedPreferences.getLong(REMAINING_TRIAL_TIME, -1L)

    override fun setRemainingTrialTime(time: Long) =
        securedPreferences.putLong(REMAINING_TRIAL_TIME, time)

    fun clearRemainingTrialTime() =
        securedPreferences.remove(REMAINING_TRIAL_TIME)

    override fun setServersSettings(settings: String) =
        securedPreferences.putString(SERVERS_SETTINGS, settings)

    override suspend fun getAccessToken() =
        securedPreferences.getString(ACCESS_TOKEN)

    override fun setAccessToken(token: String) =
        securedPreferences.putString(ACCESS_TOKEN, token)

    fun clearAccessToken() {
        securedPreferences.remove(ACCESS_TOKEN)
    }

    override suspend fun getRefreshToken() =
        securedPreferences.getString(REFRESH_TOKEN)

    override fun setRefreshToken(token: String) =
        securedPreferences.putString(REFRESH_TOKEN, token)

    fun clearRefreshToken() {
        securedPreferences.remove(REFRESH_TOKEN)
    }

    override suspend fun getUser() =
        securedPreferences.getString(USER)

    override fun setUser(user: String) =
        securedPreferences.putString(USER, user)

    fun clearUser() {
        securedPreferences.remove(USER)
    }

    override suspend fun getDeviceId(): String =
        securedPreferences.getString(DEVICE_ID)

    override fun setDeviceId(deviceId: String) =
        securedPreferences.putString(DEVICE_ID, deviceId)

    fun clearDeviceId() {
        securedPreferences.remove(DEVICE_ID)
    }

    /**
     * Removes the tokens, device id, user, trial time and sale flag. It writes the logged flag as
     * false rather than removing it. Questionnaire data, the rated flag, the session count, the
     * actual subject and the tutorial flags survive.
     */
    override fun clearSession() {
        clearAccessToken()
        clearRefreshToken()
        clearDeviceId()
        clearUser()
        clearRemainingTrialTime()
        clearSaleScreenShown()
        setUserLogged(false)
    }

    override suspend fun hasUser(): Boolean {
        // A user counts as present only when the stored string is non-empty, so calling setUser
        // with an empty string reads back as no user.
        return securedPreferences.getString(USER).isNotEmpty()
    }

    override suspend fun isQuestionnaireDone() =
        securedPreferences.getBoolean(QUESTIONNAIRE_DONE, false)

    override fun setQuestionnaireDone(done: Boolean) =
        securedPreferences.putBoolean(QUESTIONNAIRE_DONE, done)

    /**
     * The default is 1, not 0, so with no stored value the first increment stores 2.
     */
    override suspend fun getQuestionnaireCancelledCount() =
        securedPreferences.getInt(QUESTIONNAIRE_CANCELLED_COUNT, 1)

    override suspend fun incrementQuestionnaireCancelledCount() =
        securedPreferences.putInt(
            QUESTIONNAIRE_CANCELLED_COUNT,
            getQuestionnaireCancelledCount() + 1
        )

    override suspend fun getQuestionnaireAppStartCount() =
        securedPreferences.getInt(QUESTIONNAIRE_APP_START_COUNT, 1)

    /**
     * Same pattern as the cancelled count: missing reads as 1, so the first increment writes 2.
     */
    override suspend fun incrementQuestionnaireAppStartCount() =
        securedPreferences.putInt(QUESTIONNAIRE_APP_START_COUNT, getQuestionnaireAppStartCount() + 1)

    /**
     * After removal the getters fall back to their defaults: cancelled and app-start counts read 1
     * and done reads false.
     */
    override fun clearQuestionnaire() {
        securedPreferences.remove(QUESTIONNAIRE_CANCELLED_COUNT)
        securedPreferences.remove(QUESTIONNAIRE_APP_START_COUNT)
        securedPreferences.remove(QUESTIONNAIRE_DONE)
        securedPreferences.remove(QUESTIONNAIRE_SHOWN_COUNT)
    }

    override fun setMockingUserLocation(mock: Boolean) {
        securedPreferences.putBoolean(MOCKING_USER_LOCATION, mock)
    }

    override suspend fun getActualSubject(): String {
        return securedPreferences.getString(ACTUAL_SUBJECT)
    }

    override fun setActualSubject(subject: String) {
        securedPreferences.putString(ACTUAL_SUBJECT, subject)
    }

    override fun clearActualSubject() {
        securedPreferences.remove(ACTUAL_SUBJECT)
    }

    private companion object {
        /**
         * Raising this number makes the next migratePreferences call wipe both stores, including
         * the tokens and the user, before it saves the new number.
         */
        private const val CURRENT_PREFERENCES_VERSION = 2
    }
}
