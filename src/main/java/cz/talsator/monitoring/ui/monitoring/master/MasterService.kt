/*
 * Runs the parent side of a monitoring session as a bound foreground service. It turns events from
 * a MasterRepository into LiveData on slaveState and masterState, and into notifications. UI calls
 * on the service are forwarded to the repository in launched coroutines. The first bind reads the
 * start settings and creates the repository. A trial countdown or a premium elapsed-time counter
 * writes to _remainingTime. onDestroy reads those timer values to decide what it passes to the two
 * use cases.
 */
package cz.talsator.monitoring.ui.monitoring.master

import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.IBinder
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.monitoring.mapping.toControlNotifications
import app.master.MasterMonitoringCallback
import app.master.MasterRepository
import app.master.MasterRepositoryImpl
import app.subject.repository.SubjectRepository
import app.usecase.FetchSubjectAuthUseCase
import app.usecase.GetCapabilitiesUseCase2
import app.usecase.IsDeviceLinkedUseCase
import app.usecase.RemoveDeviceUseCase
import app.usecase.SyncSubjectUseCase
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.core.models.MasterState
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.core.models.SlaveState
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.core.services.NotificationService
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.extensions.getAvatarAttr
import cz.talsator.monitoring.extensions.loadCircleBitmap
import cz.talsator.monitoring.extensions.resolveAttributeResourceId
import cz.talsator.monitoring.helpers.NotificationHelper
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.BatteryState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.models.FirebaseStatus
import cz.talsator.monitoring.network.models.StatusType
import cz.talsator.monitoring.network.models.SubjectAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import org.koin.core.component.inject
import org.webrtc.VideoTrack
import timber.log.Timber
import java.util.concurrent.TimeUnit

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class MasterService : NotificationService() {
    /**
     * Built lazily because the service Context is only usable after onCreate. It is exposed as
     * openActivityIntent, and serviceIntent as quitServiceIntent, for the parent class to use.
     */
    private val activityIntent: Intent by lazy { Intent(this, MasterActivity::class.java) }

    private val serviceIntent: Intent by lazy { Intent(this, MasterService::class.java) }
    private val backend: SubjectRepository by inject()
    private val notificationHelper: NotificationHelper by inject()
    private val authProvider: FetchSubjectAuthUseCase by inject()
    private val timer: RemoveDeviceUseCase by inject()
    private val deviceRepository: SyncSubjectUseCase by inject()
    private val capabilitiesRepository: GetCapabilitiesUseCase2 by inject()
    private val totalTimer: IsDeviceLinkedUseCase by inject()
    /**
     * Set by onBind after the first startMonitoring call, so later binds only return the binder.
     */
    private var monitoringStarted = false

    // The first battery report after start raises no notification
    private var batteryAlertsPending = true
    /**
     * Null until the start coroutine in startMonitoring assigns it. Every forwarding method uses
     * ?. so calls made before then, or with no start settings, change only local state.
     */
    private var masterRepository: MasterRepository? = null
    private val binder = LocalBinder()
    val slaveState: SlaveState by lazy { SlaveState() }
    val masterState: MasterState by lazy { MasterState() }
    private val criticalBatteryLevel: Int by lazy { resources.getInteger(R.integer.battery_level_critical) }
    /**
     * Checked with isInitialized in every show*Notification method, so notifications are dropped
     * until startMonitoring has set the subject.
     */
    private lateinit var monitoringSubject: Subject
    /**
     * Holds the trial length given to startTrialCountdown. onDestroy subtracts the remaining time
     * from it.
     */
    private var totalMonitoringTime = 0L
    private var userAccountState: UserAccountState? = null
    /**
     * Set from outside through setDisconnected. While true, showDisconnectNotification shows no
     * disconnect notification.
     */
    private var wasDisconnected = false
    /**
     * Filled by onRemoteDeviceIdReceived. Until then getCameraOrientation returns FRONT and
     * updateCameraCapabilities posts nothing.
     */
    private var capabilities: Capabilities? = null

    /**
     * Shared by both timers: the trial countdown posts the time left and the premium timer posts
     * the elapsed time, both in milliseconds.
     */
    private val _remainingTime = MutableLiveData<Long>()
    val remainingTimeData: LiveData<Long> = _remainingTime

    /**
     * Turns true once the trial countdown reaches THRESHOLD_MILLIS. onDestroy reads it to pick how
     * the trial time is settled.
     */
    private val _trialActive = MutableLiveData<Boolean>()
    val trialActiveData: LiveData<Boolean> = _trialActive

    private val _currentCameraId = MutableLiveData<String>()
    val currentCameraIdData: LiveData<String> = _currentCameraId
    /**
     * Camera id used by updateCameraCapabilities. It stays "0" until the repository reports a
     * camera change.
     */
    private var currentCameraId: String = "0"
    private val cameraController = CameraController(_currentCameraId)

    /**
     * Receives repository events and mirrors them into slaveState with postValue, so they can be
     * called from non-main threads. Some events also raise notifications.
     */
    private val serviceCallbacks = object : MasterMonitoringCallback {
        override fun onIntervalChanged(interval: Int) {
            slaveState.intervalSeconds.postValue(interval)
        }

        override fun onMotionDetectionChanged(value: Boolean) {
            slaveState.flagState.postValue(value)
        }

        override fun onConnectionStateChanged(connectionState: ConnectionState) {
            // The notification is requested before the new state is posted. Whether it shows still
            // depends on wasDisconnected and the slaveDisconnect setting.
            if (connectionState == ConnectionState.DISCONNECTED) {
                showDisconnectNotification(slaveDisconnected = true, slaveAwake = false)
            }
            slaveState.connectionState.postValue(connectionState)
        }

        override fun onActiveStateChanged(activeState: ActiveState) {
            // Acts only while the connection reads CONNECTED and the state differs from the stored
            // one, so repeated ACTIVE reports raise one notification, not one per report.
            if (slaveState.connectionState.value == ConnectionState.CONNECTED && activeState != slaveState.activeState.value) {
                Timber.d("Update active state of subject: $activeState")
                slaveState.activeState.postValue(activeState)
                showDisconnectNotification(
                    slaveDisconnected = false,
                    slaveAwake = activeState == ActiveState.ACTIVE
                )
                cameraController.refresh()
            }
        }

        override fun onByteStateChanged(value: Byte) {
            slaveState.byteState.postValue(value)
        }

        override fun onBatteryChanged(battery: StatusMessageData.Battery) {
            // The first report after start is dropped entirely: no notification and no
            // slaveState.battery update. Only later reports reach the branches below.
            if (batteryAlertsPending) {
                batteryAlertsPending = false
            } else {
                // The low-level check comes first, so a report that is both low and unplugged
                // gives only the low-battery notification. For example, a critical level of 15 and
                // a report of level 10, unplugged, shows the low-battery one.
                if (battery.level < criticalBatteryLevel) {
                    showBatteryNotification(
                        lowBatteryLevel = true,
                        unpluggedFromCharging = false,
                    )
                } else if (battery.state == BatteryState.STATE_UNPLUGGED) {
                    showBatteryNotification(
                        lowBatteryLevel = false,
                        unpluggedFromCharging = true,
                    )
                }
                slaveState.battery.postValue(battery)
            }
        }

        override fun onIntegerStateChanged(value: Int) {
            slaveState.integerState.postValue(value)
        }

        override fun onConnectivityStateChanged(connectivityState: ConnectivityState) {
            slaveState.connectivityState.postValue(connectivityState)
        }

        override fun onNotificationsSettingsChanged(monitorNotifications: MonitorNotificationsSettings) {
            slaveState.notificationsSettings.postValue(monitorNotifications)
        }

        override fun onCameraChanged(currentCameraId: String) {
            // The orientation is looked up by the new id from capabilities, and FRONT is used when
            // it is unknown.
            val orientation = getCameraOrientation(currentCameraId)
            // Stored before updateCameraCapabilities runs, because that method looks up the camera
            // by this field.
            this@MasterService.currentCameraId = currentCameraId

            slaveState.orientation.postValue(orientation)
            updateCameraCapabilities()
        }

        override fun onMotionStateChanged(motionState: MotionState) {
            slaveState.motionState.postValue(motionState)
        }

        override fun onVideoTrackChanged(track: VideoTrack?) {
            slaveState.primaryVideoTrack.postValue(track)
        }

        override fun onRemoteDeviceIdReceived(deviceId: String) {
            // Fetches capabilities for the remote device. If the result is not Success, nothing is
            // stored and slaveState.enabled keeps its previous value.
            @Suppress("DeferredResultUnused")
            launch {
                val deviceCapabilities = capabilitiesRepository.execute(deviceId)
                if (deviceCapabilities is Success) {
                    Timber.d("Remote device $deviceId: ${deviceCapabilities.value}")
                    val capabilities = deviceCapabilities.value
                    this@MasterService.capabilities = capabilities
                    val back = capabilities.cameras.count {
                        it.orientation == Orientation.BACK
                    }
                    val front = capabilities.cameras.count {
                        it.orientation == Orientation.FRONT
                    }
                    // Only BACK and FRONT cameras are counted, and their mix does not matter. One
                    // back and one front camera give 2 and enable the swap, and so do two back
                    // cameras. A single camera gives 1 and disables it.
                    val enabled = back + front >= 2
                    Timber.d("Remote device $deviceId support camera swap: $enabled")
                    slaveState.enabled.postValue(enabled)
                }
            }
        }
    }

    override val openActivityIntent: Intent
        get() = activityIntent

    override val quitServiceIntent: Intent
        get() = serviceIntent

    /**
     * This method and the two setters after it post the value locally first, then forward it to
     * the repository if one exists.
     */
    override fun applySettings(settings: MonitorNotificationsSettings) {
        launch {
            slaveState.notificationsSettings.postValue(settings)
            masterRepository?.updateNotifications(settings.toControlNotifications())
        }
    }

    override fun setMonitoringEnabled(flag: Boolean) {
        launch {
            slaveState.flagState.postValue(flag)
            masterRepository?.setMotionDetection(flag)
        }
    }

    override fun setThreshold(intervalSeconds: Int) {
        launch {
            slaveState.intervalSeconds.postValue(intervalSeconds)
            masterRepository?.setAudioThreshold(intervalSeconds)
        }
    }

    /**
     * The notification shows the subject name as its title, and the name followed by the message
     * as its text. The avatar is loaded inside the coroutine because loading may suspend on auth
     * and network work.
     */
    private fun showNotification(message: String, channelId: String) {
        launch {
            val subject = monitoringSubject
            val name = subject.name
            val title = "$name $message"
            val bitmap = loadAvatarBitmap(subject)
            notificationHelper.showNotification(
                contentTitle = name,
                contentText = title,
                bitmap = bitmap,
                openActivityPendingIntent = openActivityPendingIntent,
                quitServicePendingIntent = quitServicePendingIntent,
                channel = channelId,
            )
        }
    }

    /**
     * Picks an avatar in three stages. A built-in avatar type is resolved through a theme
     * attribute to a drawable. A customizable one is downloaded as a circular bitmap at the
     * platform's large-icon width, with the auth header from FetchSubjectAuthUseCase, and falls
     * back to avatar_custom when that returns null. Any exception in either stage gives avatar_1.
     */
    private suspend fun loadAvatarBitmap(subject: Subject): Bitmap? {
        return try {
            if (subject.avatarType != AvatarType.CUSTOMIZABLE) {
                val fallbackResId = subject.avatarType.getAvatarAttr()
                val themedResId = resolveAttributeResourceId(fallbackResId)
                ContextCompat.getDrawable(this, themedResId)?.toBitmap()
            } else {
                val auth: SubjectAuth = authProvider.execute()
                val headers = Headers.Builder()
                    .add(auth.name, auth.value).build()
                val url = backend.getImageUrl(subject.id)
                loadCircleBitmap(
                    context = this,
                    key = url,
                    size = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    headers = headers
                ) ?: ContextCompat.getDrawable(this, R.drawable.avatar_custom)?.toBitmap()
            }
        } catch (error: Exception) {
            Timber.e("Failed to load avatar icon")
            ContextCompat.getDrawable(this, R.drawable.avatar_1)?.toBitmap()
        }
    }

    /**
     * Callers pass exactly one flag as true. The matching user setting must also be on, otherwise
     * the method returns without a notification.
     */
    private fun showBatteryNotification(lowBatteryLevel: Boolean, unpluggedFromCharging: Boolean) {
        Timber.d("Master Service: Show battery notification lowBattery: $lowBatteryLevel")
        Timber.d("Master Service: Show battery notification unplugged: $unpluggedFromCharging")
        if (!::monitoringSubject.isInitialized) {
            return
        }

        // Requires notificationsSettings to hold a value; the !! throws if it has never been set.
        // The same holds in the motion and disconnect methods.
        val notificationsSettings = slaveState.notificationsSettings.value!!
        val lowBatteryLevelNotificationEnabled = notificationsSettings.batteryLowLevel
        val unpluggedFromChargingNotificationEnabled =
            notificationsSettings.unpluggedFromBatteryCharging
        val message: String
        val channelId: String
        if (lowBatteryLevel && lowBatteryLevelNotificationEnabled) {
            message = getString(R.string.notification_title_low_battery)
            channelId = "parent_channel_low_battery"
        } else if (unpluggedFromCharging && unpluggedFromChargingNotificationEnabled) {
            message = getString(R.string.notification_title_unplugged)
            channelId = "parent_channel_unplugged"
        } else {
            return
        }

        showNotification(message, channelId)
    }

    private fun showMotionNotification() {
        if (!::monitoringSubject.isInitialized) {
            Timber.d("Master Service: Monitoring subject is not initialized")
            return
        }

        val notificationsSettings = slaveState.notificationsSettings.value!!
        if (notificationsSettings.motionDetected) {
            Timber.d("Master Service: Show motion detection notification")
            val message = getString(R.string.motion_detection_notification_title)
            showNotification(message, "parent_channel_disconnect")
        } else {
            Timber.d("Master Service: Motion detection notifications are disabled")
        }
    }

    /**
     * Shows the disconnect notification only when the slave is disconnected, the slaveDisconnect
     * setting is on and wasDisconnected is false. Otherwise, if the slave is awake, it shows the
     * noise notification. For example, slaveDisconnected=true with wasDisconnected=true and
     * slaveAwake=false shows nothing.
     */
    private fun showDisconnectNotification(slaveDisconnected: Boolean, slaveAwake: Boolean) {
        if (!::monitoringSubject.isInitialized) {
            return
        }

        val notificationsSettings = slaveState.notificationsSettings.value!!
        val disconnectNotificationEnabled =
            slaveDisconnected && notificationsSettings.slaveDisconnect
        if (!wasDisconnected && disconnectNotificationEnabled) {
            val message = getString(R.string.notification_title_disconnected)
            showNotification(message, "parent_channel_disconnect")
        } else if (slaveAwake) {
            val message = getString(R.string.notification_noisy_clone)
            showNotification(message, "parent_channel_noise")
        }
    }

    /**
     * Trial accounts count down from their remaining time. Premium accounts count up from now. Any
     * other state starts no timer, so _remainingTime stays unset.
     */
    private fun applyAccountStateChange(userAccountState: UserAccountState) {
        if (userAccountState is UserAccountState.Trial) {
            startTrialCountdown(userAccountState.remainingTrialTime)
        } else if (userAccountState.isPremium()) {
            startTotalTimer(SystemClock.elapsedRealtime())
        }
    }

    /**
     * Without the initial_monitoring_settings extra no repository is created, but the service
     * still goes foreground and starts the camera controller.
     */
    private fun startMonitoring(intent: Intent) {
        Timber.d("Master Service: Start monitoring")
        val initialMonitoringSettings: InitialMonitoringSettings? =
            intent.getParcelableExtra("initial_monitoring_settings")
        if (initialMonitoringSettings != null) {
            @Suppress("DeferredResultUnused")
            launch(NonCancellable, CoroutineStart.ATOMIC) {
                userAccountState = initialMonitoringSettings.userAccountState
                applyAccountStateChange(initialMonitoringSettings.userAccountState)
                monitoringSubject = initialMonitoringSettings.subject
                masterRepository?.stop()
                masterRepository = MasterRepositoryImpl(
                    initialMonitoringSettings.subject.id,
                    initialMonitoringSettings.serverSettings,
                    initialMonitoringSettings.extendedDeviceInfo,
                    serviceCallbacks,
                    CoroutineScope(Dispatchers.Default),
                )
                // Posted after the repository exists, so observers get its video track, or null if
                // the repository is still null.
                masterState.videoTrack.postValue(masterRepository?.videoTrack)
                Timber.d("Master Service: Master repository created")
            }
        }

        val text = resources.getQuantityString(R.plurals.notification_summary_body, 1, 1)
        // Runs right after launching the coroutine above, so the foreground notification may
        // appear before the repository and subject are set.
        startForeground(
            26895,
            notificationHelper.createSummaryNotification(
                text,
                openActivityPendingIntent,
                quitServicePendingIntent,
            ),
        )

        cameraController.startController()
    }

    /**
     * Posts the time since startTime once per tick until cancelled. For example, a start at 10000
     * ms elapsed realtime and a read at 13500 ms posts 3500.
     */
    private fun startTotalTimer(startTime: Long) {
        @Suppress("DeferredResultUnused")
        launch {
            Timber.d("start total monitor timer")
            while (isActive) {
                val timeDiff = SystemClock.elapsedRealtime() - startTime
                _remainingTime.postValue(timeDiff)
                delay(TICK_MILLIS)
            }
        }
    }

    /**
     * Takes one tick off the last value in _remainingTime, or off remainingTrialTime when it is
     * empty. With 3000 it posts 2000, 1000, then 0. After the delay that follows the value 0, it
     * sets _trialActive, calls the use case with THRESHOLD_MILLIS and cancels itself.
     */
    private fun startTrialCountdown(remainingTrialTime: Long) {
        @Suppress("DeferredResultUnused")
        launch {
            Timber.d("Start trial monitor timer")
            totalMonitoringTime = remainingTrialTime
            while (isActive) {
                val timeLeft = _remainingTime.value ?: remainingTrialTime
                val newTimeLeft = timeLeft - TICK_MILLIS
                _remainingTime.postValue(newTimeLeft)
                delay(TICK_MILLIS)
                if (newTimeLeft <= THRESHOLD_MILLIS) {
                    _trialActive.postValue(true)
                    timer.execute(THRESHOLD_MILLIS)
                    cancel()
                }
            }
        }
    }

    /**
     * Forwards the level to the repository's setTorch. This and the setters below run in launched
     * coroutines and do nothing when there is no repository.
     */
    fun sendBatteryLevel(currentLevel: Byte) {
        @Suppress("DeferredResultUnused")
        launch {
            masterRepository?.setTorch(currentLevel)
        }
    }

    /**
     * Returns silently if capabilities have not arrived yet or no camera has the current id.
     */
    fun updateCameraCapabilities() {
        val capabilities = capabilities ?: return
        val camera = capabilities.cameras.firstOrNull {
            it.id == currentCameraId
        } ?: return
        Timber.d("Camera $currentCameraId: capabilities")
        slaveState.camera.postValue(camera)
    }

    fun setCameraOrientation(isFrontFacing: Boolean) {
        @Suppress("DeferredResultUnused")
        launch {
            val orientation = if (isFrontFacing) Orientation.FRONT else Orientation.BACK
            masterRepository?.switchCamera(orientation)
        }
    }

    fun setVideoEnabled(flag: Boolean) {
        @Suppress("DeferredResultUnused")
        launch {
            masterRepository?.setTalking(flag)
        }
    }

    fun setSpeakerEnabled(flag: Boolean) {
        @Suppress("DeferredResultUnused")
        launch {
            masterRepository?.setSendingVideo(flag)
        }
    }

    fun setDisplayOn(flag: Boolean) {
        @Suppress("DeferredResultUnused")
        launch {
            masterRepository?.setPreview(flag)
        }
    }

    fun setCameraMuted(flag: Boolean) {
        @Suppress("DeferredResultUnused")
        launch {
            // The flag is inverted: muted=true sends false to setListeningAudio.
            masterRepository?.setListeningAudio(!flag)
        }
    }

    fun setStreamActive(flag: Boolean) {
        @Suppress("DeferredResultUnused")
        launch {
            masterRepository?.setStreamActive(flag)
        }
    }

    fun setDisconnected(disconnected: Boolean) {
        wasDisconnected = disconnected
    }

    /**
     * Maps each push status to the matching notification. NOISE_LEVEL_EXCEEDED also posts ACTIVE,
     * and other status types are ignored.
     */
    fun handleFirebaseStatus(firebaseStatus: FirebaseStatus) {
        Timber.tag("fcm").d("Master Service: Status push from Firebase arrived: $firebaseStatus")
        when (firebaseStatus.statusType) {
            StatusType.SLAVE_DISCONNECTED -> {
                showDisconnectNotification(slaveDisconnected = true, false)
            }

            StatusType.CHARGER_REQUIRED -> {
                showBatteryNotification(lowBatteryLevel = false, unpluggedFromCharging = true)
            }

            StatusType.LOW_BATTERY_LEVEL -> {
                showBatteryNotification(lowBatteryLevel = true, unpluggedFromCharging = false)
            }

            StatusType.NOISE_LEVEL_EXCEEDED -> {
                slaveState.activeState.postValue(ActiveState.ACTIVE)
                showDisconnectNotification(slaveDisconnected = false, slaveAwake = true)
            }

            StatusType.MOTION_DETECTED -> {
                showMotionNotification()
            }

            else -> {
            }
        }
    }

    /**
     * Calls the parent onBind for its side effects and returns the local binder instead of its
     * result.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        Timber.d("Master Service: onBind() - intent: $intent")
        if (!monitoringStarted) {
            startMonitoring(intent)
            monitoringStarted = true
        }

        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("Master Service: onCreate()")
        // Applies the Master theme here, so the attribute lookups done later when loading avatars
        // use it.
        theme.applyStyle(R.style.Theme_MonitoringApps_Master, true)
    }

    /**
     * Uses runBlocking so the suspend cleanup and the time accounting finish before
     * super.onDestroy. Cleanup runs first: camera controller, notifications, repository stop, then
     * SyncSubjectUseCase.
     */
    override fun onDestroy() {
        Timber.d("Master Service: onDestroy()")
        @Suppress("DeferredResultUnused")
        runBlocking {
            Timber.d("Master Service: Start of destroy")
            cameraController.destroyController()
            notificationHelper.cancelNotifications()
            masterRepository?.stop()
            deviceRepository.execute()
            // For non-trial accounts this is whatever _remainingTime holds, which for premium is
            // the elapsed time, or 0 if no timer ran.
            var usedMonitoringTime = _remainingTime.value ?: 0L
            val accountState = userAccountState
            if (accountState is UserAccountState.Trial) {
                val timeSpent: Long
                // The trial already ran out, so the timer use case was already called from the countdown
                // with THRESHOLD_MILLIS. Here all of totalMonitoringTime counts as used and the
                // time spent passes as 0.
                if (_trialActive.value == true) {
                    timeSpent = 0
                    usedMonitoringTime = totalMonitoringTime
                } else {
                    // Here timeSpent holds the time still left. For example, a 600000 ms trial
                    // with 450000 left passes 450000 to timer and leaves 150000 as
                    // usedMonitoringTime.
                    timeSpent = _remainingTime.value ?: 0
                    usedMonitoringTime = totalMonitoringTime - timeSpent
                }
                timer.execute(timeSpent)
            }
            totalTimer.execute(usedMonitoringTime)
            stopForeground(true)
            stopSelf()
            Timber.d("Master Service: End of destroy")
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("Master Service: onStartCommand()")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Timber.d("Master Service: onUnbind()")
        return super.onUnbind(intent)
    }

    /**
     * Returns the orientation of the camera with this id from the fetched capabilities, and FRONT
     * when capabilities are null or the id is missing.
     */
    fun getCameraOrientation(cameraId: String): Orientation {
        val capabilities = capabilities
        val camera = capabilities?.cameras?.firstOrNull { camera ->
            camera.id == cameraId
        }
        if (camera != null) {
            Timber.d("Camera $cameraId has orientation ${camera.orientation}")
            return camera.orientation
        } else {
            return Orientation.FRONT
        }
    }

    /**
     * Returned from onBind so bound clients in the same process can call the service's methods
     * directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): MasterService = this@MasterService
    }

    companion object {
        /**
         * One second: the step of both timers and the amount the trial countdown subtracts per
         * step.
         */
        private val TICK_MILLIS: Long = TimeUnit.SECONDS.toMillis(1)
        /**
         * Zero: the trial ends once the countdown reaches zero or less, and this value is what the
         * countdown passes to the use case.
         */
        private val THRESHOLD_MILLIS: Long = TimeUnit.SECONDS.toMillis(0)
    }
}
