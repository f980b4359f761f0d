/*
 * Runs the slave side of monitoring for one subject. The constructor wires three listener objects:
 * one to the MQTT subject channel, one to device discovery and one to the WebRTC repository. It
 * then starts the camera preview and reports the initial camera state. Control messages arriving
 * on the subject channel either change local media (video, audio, torch, camera, motion detection)
 * or are handed to WebRTC, and WebRTC's outgoing signalling goes back out through the same
 * channel. The public setters push local state to the subject channel and, for motion, noise and
 * battery events, also send status pushes through the network client. stopMonitoring tears
 * everything down in order, closes the WebRTC repository and sets the listener fields to null.
 */
package cz.talsator.monitoring.core.repositories.monitoring.slave

import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryCallback
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.monitoring.helpers.VolumeTransformer
import cz.talsator.monitoring.core.repositories.monitoring.webrtc.WebrtcListener
import cz.talsator.monitoring.core.repositories.monitoring.webrtc.WebrtcMonitoringRepositoryImpl
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.AppState
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Platform
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.ControlMessageData
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.network.models.ServersSettings
import cz.talsator.monitoring.network.models.StatusType
import cz.talsator.monitoring.webrtc.media.MediaManagerImpl
import cz.talsator.monitoring.webrtc.media.VideoStreamController
import cz.talsator.monitoring.webrtc.models.MediaTracks
import app.monitoring.mapping.toMonitorSettings
import app.slave.SlaveCallback
import app.slave.SlaveMqttMonitoring
import cz.talsator.monitoring.messenger.MessengerRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack

import timber.log.Timber

/**
 * Constructing an instance starts monitoring immediately through the init block, so stopMonitoring
 * is the matching teardown. KoinComponent is what lets the inject() delegates below resolve.
 */
class SlaveMonitoringRepositoryImpl(
    private val subjectId: String,
    serversSettings: ServersSettings,
    private val extendedDeviceInfo: ExtendedDeviceInfo,
    private val slaveMonitoringCallback: SlaveMonitoringCallback,
    private val coroutineScope: CoroutineScope
) : SlaveMonitoringRepository, KoinComponent {

    /**
     * These four dependencies are resolved from Koin on first access rather than passed in.
     */
    private val networkRepository: NetworkClient by inject()
    private val mediaManager: VideoStreamController by inject()
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository by inject()
    private val settingsRepository: MessengerRepository by inject()

    /**
     * Created on first use, which happens in init when startMonitoring is called on it.
     */
    private val subjectRepository: SlaveMqttMonitoring by lazy {
        SlaveMqttMonitoring(
            settingsRepository
        )
    }

    /**
     * Uses this device's id as the local WebRTC id. Its listener is assigned in init before the
     * subject channel can deliver RTC messages.
     */
    private val webrtcRepository: WebrtcMonitoringRepositoryImpl by lazy {
        WebrtcMonitoringRepositoryImpl(
            extendedDeviceInfo.deviceId,
            serversSettings,
            coroutineScope
        )
    }
    /**
     * These are nullable because stopMonitoring drops them at its very end. Each is non-null from
     * init until then.
     */
    private var audioListener: SlaveCallback?
    private var discoveryCallback: DeviceDiscoveryCallback?
    private var webrtcCallback: WebrtcListener?

    private var motionJob: Job? = null

    /**
     * The last connectivity state sent out. setConnectivityState compares against it, so repeating
     * the same state sends nothing.
     */
    private var connectivityState: ConnectivityState = ConnectivityState.STATE_UNKNOWN
    /**
     * The last peer-connection state after mapping. It is written only by the WebRTC listener.
     */
    private var connectionState: ConnectionState = ConnectionState.CONNECTING
    /**
     * Replaced as a whole when a Notifications control message arrives. reportMotionState reads
     * motionDetected from it.
     */
    private var notificationsSettings: MonitorNotificationsSettings = MonitorNotificationsSettings()

    /**
     * Describes this unit to discovery. Its deviceId also serves as the capture token for motion
     * detection. onDiscoveryFinished mutates its role and subjectIds in place.
     */
    private val discoveryDevice by lazy {
        DiscoveryDevice(
            deviceId = extendedDeviceInfo.deviceId,
            version = GlobalContext.get().getProperty("ios_core_version") ?: "",
            platform = Platform.ANDROID,
            role = DeviceRole.SLAVE,
            subjectIds = mutableSetOf(subjectId),
            deviceName = extendedDeviceInfo.deviceInfo.name,
            lastMessageTime = System.currentTimeMillis(),
            bonjour = null,
            appState = AppState.FOREGROUND
        )
    }

    /**
     * The listeners must exist before the wiring at the end of this block registers them.
     */
    init {
        audioListener = object : SlaveCallback {
            override fun onAudioThreshold(value: Int) {
                Timber.d("Audio threshold status changed: $value")
                // Converts the incoming threshold to the local scale before passing it to the UI.
                // setAudioThreshold applies the reverse conversion when sending.
                VolumeTransformer.convertThresholdIn(value).also {
                    Timber.d("Transformed audio threshold: $it")
                    this@SlaveMonitoringRepositoryImpl.slaveMonitoringCallback.onAudioLevelChanged(it)
                }
            }

            override fun onMotionDetection(on: Boolean) {
                Timber.d("Motion detection enabled: $on for subject $subjectId")
                this@SlaveMonitoringRepositoryImpl.slaveMonitoringCallback.onMotionDetectionChanged(on)
                // The UI is told first, then the motion collector is started or stopped. Unlike
                // setMotionDetection, this path does not echo the change back to the subject
                // channel.
                updateMotionDetection(on)
            }

            override fun onSpeakVideo(on: Boolean, senderDeviceId: String) {
                Timber.d("Update control speak video on=$on for deviceId $senderDeviceId.")
                // If no tracks are known for the sender, nothing happens, and the UI callback is
                // not fired either.
                webrtcRepository.getMediaTracks(senderDeviceId)?.also {
                    it.isWatchingVideo = on
                    slaveMonitoringCallback.onSpeakingChanged(
                        on,
                        videoTrack,
                        it.remoteVideo
                    )
                }
            }

            override fun onVideo(on: Boolean, senderDeviceId: String) {
                Timber.d("Update control video on=$on for deviceId $senderDeviceId.")
                // The local preview is toggled even when no tracks exist for the sender.
                setPreviewEnabled(on)
                webrtcRepository.getMediaTracks(senderDeviceId)?.also {
                    it.isSendingVideo = on
                } ?: run {
                    Timber.d("Unable get video tracks for $senderDeviceId")
                }
            }

            override fun onTorch(value: Byte) {
                setTorch(value)
            }

            override fun onNextCamera(orientation: Orientation?) {
                // switchCamera suspends, so it runs in the shared scope instead of on this
                // callback's thread.
                coroutineScope.launch {
                    switchCamera()
                }
            }

            override fun onTakeSnapshot(subjectId: String) {
                // This subjectId is the message's parameter and shadows the class property.
                Timber.d("Take snapshot requested of subject $subjectId")
                slaveMonitoringCallback.onUnitEvent()
            }

            override fun onAudio(on: Boolean, senderDeviceId: String) {
                Timber.d("Update control audio on=$on for deviceId $senderDeviceId.")
                webrtcRepository.getMediaTracks(senderDeviceId)?.also {
                    it.isSendingAudio = on
                } ?: run {
                    Timber.d("Unable get audio tracks for `$senderDeviceId`")
                }
            }

            override fun onRtcMessage(
                fromDeviceId: String,
                subtype: RtcSubtype,
                data: RtcMessageData?
            ) {
                // Incoming signalling is passed to WebRTC, which replies through onSendMessage
                // below.
                webrtcRepository.forwardRtcMessage(fromDeviceId, subtype, data)
            }

            override fun onNotifications(notifications: ControlMessageData.Notifications) {
                // Stored before the UI is notified, so a motion report made afterwards already
                // uses the new settings.
                this@SlaveMonitoringRepositoryImpl.notificationsSettings =
                    notifications.toMonitorSettings()
                this@SlaveMonitoringRepositoryImpl.slaveMonitoringCallback.onNotificationsSettingsChanged(
                    this@SlaveMonitoringRepositoryImpl.notificationsSettings
                )
            }
        }

        discoveryCallback = object : DeviceDiscoveryCallback() {
            override fun onDevicesDiscovered(devices: List<DiscoveryDevice>) {
            }

            // Any attempt to add a subject while this unit is a slave is answered with an IS_SLAVE
            // rejection.
            override fun onSubjectAdded(subjectId: String) {
                Timber.d("Unable to start monitoring again on slave unit")
                deviceDiscoveryRepository.sendRejection(
                    DeviceDiscoveryMessageData.RejectionReason.IS_SLAVE
                )
            }

            override fun onDiscoveryFinished() {
                // The shared discoveryDevice is reset to no role and no subjects before discovery
                // stops and the UI is told monitoring has stopped.
                discoveryDevice.role = DeviceRole.UNDEFINED
                discoveryDevice.subjectIds = emptySet()
                deviceDiscoveryRepository.stopDiscovery()
                slaveMonitoringCallback.onStopped()
            }
        }

        webrtcCallback = object : WebrtcListener {
            override fun onConnectionStateChanged(
                state: PeerConnection.PeerConnectionState,
                fromDeviceId: String
            ) {
                Timber.d("Peer connection changed: $state")
                // The when over the peer states is exhaustive. For example, FAILED and CLOSED both
                // map to DISCONNECTED, and NEW maps to CONNECTING.
                connectionState = when (state) {
                    PeerConnection.PeerConnectionState.CONNECTING,
                    PeerConnection.PeerConnectionState.NEW -> {
                        ConnectionState.CONNECTING
                    }
                    PeerConnection.PeerConnectionState.CONNECTED -> {
                        ConnectionState.CONNECTED
                    }
                    PeerConnection.PeerConnectionState.DISCONNECTED,
                    PeerConnection.PeerConnectionState.FAILED,
                    PeerConnection.PeerConnectionState.CLOSED -> {
                        ConnectionState.DISCONNECTED
                    }
                }

                slaveMonitoringCallback.onConnectionStateChanged(
                    connectionState
                )
            }

            override fun onMediaTracks(mediaTracks: MediaTracks, fromDeviceId: String) {
                // Every track set received from a peer is marked as listened to at once.
                mediaTracks.isListeningAudio = true
            }

            override fun onSendMessage(
                toDeviceId: String,
                subtype: RtcSubtype,
                data: RtcMessageData?
            ) {
                // Outgoing WebRTC signalling is routed over the subject channel to the target
                // device.
                subjectRepository.sendRtcMessage(toDeviceId, subtype, data)
            }

            override fun onAllConnectionsClosed() {
            }

            override fun onBye(fromDeviceId: String) {
            }
        }

        // Starts the preview under the "<subjectId>-preview" token before any wiring is done.
        setPreviewEnabled(true)
        // Set before the subject channel starts delivering RTC messages, so forwarded offers can
        // be answered.
        webrtcRepository.listener = webrtcCallback
        audioListener?.let {
            subjectRepository.startMonitoring(
                subjectId = subjectId,
                localDeviceId = extendedDeviceInfo.deviceId,
                mqttSlaveCallback = it
            )
        }

        // The callback is registered before discovery starts below.
        discoveryCallback?.also {
            deviceDiscoveryRepository.addCallback(it)
        }

        deviceDiscoveryRepository.startMonitoring(DeviceRole.SLAVE, subjectId)

        // Reports the current orientation and camera id once. Later changes come only from
        // switchCamera.
        slaveMonitoringCallback.onCameraOrientationChanged(mediaManager.getCurrentOrientation())
        slaveMonitoringCallback.onCameraChanged(mediaManager.getCurrentCameraId())
    }

    /**
     * Every state goes to the subject channel. A push is sent only for MOTION and only while
     * motionDetected is enabled, so ON and OFF never cause a push.
     */
    private suspend fun reportMotionState(motionState: MotionState) {
        Timber.d("Motion detection report: $motionState")
        subjectRepository.updateMotion(motionState)
        if (notificationsSettings.motionDetected && motionState == MotionState.MOTION) {
            Timber.d("Notify motion detection for subject $subjectId.")
            networkRepository.sendStatus(
                statusType = StatusType.MOTION_DETECTED,
                recipient = subjectId
            )
        }
    }

    /**
     * Cancelling the collector runs its onCompletion, which reports OFF. Capture under the
     * device-id token is stopped as well.
     */
    private fun stopMotionDetection() {
        Timber.d("Motion detection for subject $subjectId is stopping")
        motionJob?.cancel()
        motionJob = null
        mediaManager.stopVideoCapture(discoveryDevice.deviceId)
    }

    /**
     * Builds the motion pipeline once per enable. motionJob acts as the guard against starting a
     * second collector.
     */
    private fun updateMotionDetection(enabled: Boolean) {
        Timber.d("Motion detection for subject $subjectId enabled $enabled")
        if (enabled) {
            if (motionJob == null) {
                Timber.d("Motion detection for subject $subjectId is starting")
                motionJob = mediaManager.startMotionDetection(discoveryDevice.deviceId)
                    .map {
                        Timber.d("Motion detection actual threshold: $it")
                        val motionThreshold = 20.0
                        // For example, a reading of 25.0 gives true and 12.5 gives false.
                        it >= motionThreshold
                    }
                    .distinctUntilChanged()
                    .debounce {
                        if (it) {
                            MediaManagerImpl.detectionIntervalMs
                        } else {
                            MediaManagerImpl.detectionThreshold
                        }
                    }
                    .onStart {
                        Timber.d("Motion detection started")
                        // ON is reported before the first reading arrives.
                        reportMotionState(MotionState.ON)
                    }
                    .onEach { motion ->
                        reportMotionState(if (motion) MotionState.MOTION else MotionState.ON)
                    }
                    .onCompletion {
                        // The collector's own Job is captured before switching context, so it can
                        // be compared with motionJob.
                        val endedJob = currentCoroutineContext()[Job]
                        // NonCancellable lets the suspending OFF report run even though the
                        // collector is being cancelled.
                        withContext(NonCancellable) {
                            Timber.d("Motion detection ended")
                            // The job is cleared here only while it is still the current one, so
                            // a collector started by a later enable is kept.
                            if (motionJob == endedJob) motionJob = null
                            reportMotionState(MotionState.OFF)
                        }
                    }
                    .launchIn(coroutineScope)
            } else {
                // A repeated enable is ignored while a collector exists.
                Timber.d("Motion detection for subject $subjectId has already started")
            }
        } else {
            motionJob?.also {
                Timber.d("Motion detection for subject $subjectId is stopping")
                // Cancelling triggers onCompletion above, which reports OFF; the job is cleared
                // here so a later enable starts a new collector.
                it.cancel()
                motionJob = null
                // Stops the capture that startMotionDetection used under the device-id token.
                mediaManager.stopVideoCapture(discoveryDevice.deviceId)
            } ?: run {
                Timber.d("Motion detection for subject $subjectId has already stopped")
            }
        }
    }

    /**
     * Changes local detection first, then tells the subject channel.
     */
    override suspend fun setMotionDetection(enabled: Boolean) {
        Timber.d("Motion detection - update to $enabled on subject $subjectId.")
        updateMotionDetection(enabled)
        subjectRepository.updateMotionDetection(enabled)
    }

    override fun setPreviewEnabled(enabled: Boolean) {
        // For example, subject "abc" gives "abc-preview". This token differs from the device-id
        // token used for motion, so the preview and motion capture are started and stopped
        // separately.
        val videoToken = "$subjectId-preview"
        if (enabled) {
            mediaManager.startVideoCapture(videoToken)
        } else {
            mediaManager.stopVideoCapture(videoToken)
        }
    }

    /**
     * Read from the media manager on every access, not cached.
     */
    override val videoTrack: VideoTrack
        get() = mediaManager.getLocalTrack()

    override suspend fun setAudioThreshold(value: Int) {
        // Converts to the channel's scale, the reverse of convertThresholdIn in onAudioThreshold.
        VolumeTransformer.convertThresholdOut(value).also {
            Timber.d("Update audio threshold $it subject of $subjectId")
            subjectRepository.updateAudioThreshold(it)
        }
    }

    override suspend fun setAudioLevel(value: Int) {
        Timber.d("Update audio level $value subject of $subjectId")
        VolumeTransformer.convertLevelOut(value).also {
            Timber.d("Transformed audio level: $it subject of $subjectId")
        }.also {
            subjectRepository.updateAudioLevel(value)
        }
    }

    override suspend fun switchCamera() {
        Timber.d("Switch camera of subject $subjectId")
        // FRONT becomes BACK and BACK becomes FRONT. OTHER stays OTHER, so the requested
        // orientation matches the current one.
        val orientation = mediaManager.getCurrentOrientation().toggled()
        // Only a successful switch with a non-null camera id is published, to both the channel and
        // the UI. A failed switch reports nothing.
        mediaManager.switchCamera(orientation) { success, camId ->
            if (success && camId != null) {
                subjectRepository.updateCurrentCamera(camId)
                slaveMonitoringCallback.onCameraChanged(camId)
            }
        }
    }

    override suspend fun setConnectivityState(state: ConnectivityState) {
        // A state equal to the stored one is dropped without notifying anyone.
        if (state != connectivityState) {
            Timber.d("Update connectivity $state of subject $subjectId.")
            connectivityState = state
            subjectRepository.updateConnectivity(state)
            slaveMonitoringCallback.onConnectivityStateChanged(
                state
            )
        }
    }

    override fun connectToLocalMqttBroker() {
        Timber.tag("PtP")
            .d("SlaveMonitoringRepository - connectToLocalMqttBroker()")
        // Launched in the scope, so the caller returns at once and the lookup result is handled
        // later.
        coroutineScope.launch {
            val deviceResult = networkRepository.getLocalHost()
            when (deviceResult) {
                is Success -> {
                    // On Success the resolved local host is registered as a broker.
                    deviceResult.value.run {
                        Timber.tag("PtP").d("Local host: $this")
                        settingsRepository.addLocalBroker(this)
                    }
                }
                else -> {}
            }
            // On Failure the error is only logged, and no broker is added.
            if (deviceResult is Failure) {
                Timber.tag("PtP").e("Cannot get local host: ${deviceResult.exception}")
            }
        }
    }

    /**
     * Teardown order: an optional status push, then capture, discovery, motion, the subject
     * channel and WebRTC, then the local broker, and finally the listener fields.
     */
    override suspend fun stopMonitoring(sendStatus: Boolean) {
        if (sendStatus) {
            // The disconnect status is sent only when the caller asks for it.
            networkRepository.sendStatus(StatusType.SLAVE_DISCONNECTED, subjectId)
        }
        // Capture under the device id and the preview capture are both stopped here.
        mediaManager.stopVideoCapture(discoveryDevice.deviceId)
        setPreviewEnabled(false)
        deviceDiscoveryRepository.stopDiscovery()
        stopMotionDetection()
        discoveryCallback?.also {
            deviceDiscoveryRepository.removeCallback(it)
        }
        subjectRepository.stopMonitoring()
        webrtcRepository.disconnectAll()
        webrtcRepository.close()
        // The client of this phone's own broker, added in connectToLocalMqttBroker, is removed.
        (networkRepository.getLocalHost() as? Success)?.value?.let(settingsRepository::removeLocalBroker)

        // Clearing the listeners happens last, after every component that could call them has been
        // stopped.
        discoveryCallback = null
        audioListener = null
        webrtcCallback = null
    }

    override suspend fun updateNotificationSettings(notifications: StatusMessageData.Notifications) {
        Timber.d("Update notification settings $notifications of subject $subjectId.")
        // Forwarded to the channel only. No local state changes here.
        subjectRepository.updateNotifications(notifications)
    }

    override suspend fun setActiveState(activeState: ActiveState, activityDetected: Boolean) {
        Timber.d("Update subject state $activeState subject of $subjectId")
        subjectRepository.updateActiveState(activeState)
        // The push is sent only when activity was detected. The state update above always goes
        // out.
        if (activityDetected) {
            Timber.tag("fcm").d("Send noise level exceeded push")
            networkRepository.sendStatus(
                statusType = StatusType.NOISE_LEVEL_EXCEEDED,
                recipient = subjectId
            )
        }
    }

    override fun setTorch(value: Byte) {
        Timber.d("Update torch $value of subject $subjectId.")
        // Any positive byte turns the torch on. Zero and negative bytes, such as -1, turn it off.
        val isOn = value > 0
        // The torch is used only on the back camera, and its state is published only after the
        // switch callback reports success. On any other camera the torch is forced off, the UI is
        // told false, and the requested value is still sent to the channel.
        if (mediaManager.getCurrentOrientation() == Orientation.BACK) {
            mediaManager.switchTorch(isOn) {
                if (it) {
                    subjectRepository.updateTorch(value)
                    slaveMonitoringCallback.onByteStateChanged(value, true)
                }
            }
        } else {
            mediaManager.switchTorch(false, null)
            slaveMonitoringCallback.onByteStateChanged(value, false)
            subjectRepository.updateTorch(value)
        }
    }

    override suspend fun updateBatteryStatus(
        battery: StatusMessageData.Battery,
        chargerNeeded: Boolean,
        lowBattery: Boolean
    ) {
        Timber.d("Update battery status $battery subject of $subjectId")
        subjectRepository.updateBattery(battery)
        // The charger push takes precedence. If both flags are true, only CHARGER_REQUIRED is
        // sent.
        if (chargerNeeded) {
            Timber.tag("fcm").d("Send charger required push")
            networkRepository.sendStatus(
                statusType = StatusType.CHARGER_REQUIRED,
                recipient = subjectId
            )
        } else if (lowBattery) {
            Timber.tag("fcm").d("Send low battery push")
            networkRepository.sendStatus(
                statusType = StatusType.LOW_BATTERY_LEVEL,
                recipient = subjectId
            )
        }
    }
}

/**
 * The opposite camera orientation; OTHER stays OTHER.
 */
private fun Orientation.toggled() = when (this) {
    // Used by switchCamera to choose the orientation to request.
    Orientation.FRONT -> Orientation.BACK
    Orientation.BACK -> Orientation.FRONT
    Orientation.OTHER -> Orientation.OTHER
}
