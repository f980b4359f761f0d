/*
 * Declares the app's local storage as named accessors over flags, counters, trial time, tokens,
 * ids and JSON strings. Every read, every increment and migratePreferences is a suspend function.
 * Every set, clear and markRated call is a plain function. So reads and increments need a
 * coroutine, but writes can be made from anywhere.
 */
package cz.talsator.monitoring.device.storage

/**
 * Local key-value storage of the app: flags, counters, tokens, ids and cached JSON; implemented by
 * [StorageImpl].
 */
interface DeviceStorage {
    suspend fun migratePreferences()
    suspend fun isOnBoardingDone(): Boolean
    fun setOnBoardingDone(done: Boolean)
    suspend fun isUserLogged(): Boolean
    fun setUserLogged(logged: Boolean)
    suspend fun getScreenshotTutorialDone(): Boolean
    suspend fun isMasterMonitoringTutorialDone(): Boolean
    fun setMasterMonitoringTutorialDone(done: Boolean)
    suspend fun isSlaveMonitoringTutorialDone(): Boolean
    fun setSlaveMonitoringTutorialDone(done: Boolean)
    suspend fun getMonitorSessionsCount(): Int
    /**
     * Suspends like the reads it pairs with, while clearMonitorSessionsCount beside it does not.
     */
    suspend fun incrementMonitorSessionsCount()
    fun clearMonitorSessionsCount()
    fun markRated()
    suspend fun isRated(): Boolean
    suspend fun isSaleScreenShown(): Boolean
    fun setSaleScreenShown(shown: Boolean)
    suspend fun getRemainingTrialTime(): Long
    fun setRemainingTrialTime(time: Long)
    /**
     * Takes the server settings as a String and has no matching getter in this interface.
     */
    fun setServersSettings(settings: String)
    suspend fun getAccessToken(): String
    fun setAccessToken(token: String)
    suspend fun getRefreshToken(): String
    fun setRefreshToken(token: String)
    suspend fun getUser(): String
    fun setUser(user: String)
    suspend fun getDeviceId(): String
    fun setDeviceId(deviceId: String)
    fun clearSession()
    suspend fun hasUser(): Boolean
    suspend fun isQuestionnaireDone(): Boolean
    fun setQuestionnaireDone(done: Boolean)
    suspend fun getQuestionnaireCancelledCount(): Int
    suspend fun incrementQuestionnaireCancelledCount()
    suspend fun getQuestionnaireAppStartCount(): Int
    suspend fun incrementQuestionnaireAppStartCount()
    fun clearQuestionnaire()
    fun setMockingUserLocation(mock: Boolean)
    suspend fun getActualSubject(): String
    fun setActualSubject(subject: String)
    fun clearActualSubject()
}
