/*
 * Runs the parent-side (master) monitoring session for one subject. Construction starts local
 * video capture, requests the Firebase messaging token for server registration, wires the WebRTC
 * listener, starts MQTT monitoring and device discovery, then tries to reach a slave. Status
 * arriving through monitoringListener is logged, converted where needed and forwarded to
 * masterMonitoringCallback. RTC signalling flows from monitoringRepository into webrtcRepository
 * and back out through webrtcListener.onSendMessage. Discovery results drive both the WebRTC
 * connection to the slave and the set of local brokers added from bonjour host addresses. The
 * listening, watching and talking flags keep the last requested state so refreshState can re-apply
 * it on CONNECTED, and stop() undoes the setup.
 */
package app.master

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryCallback
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.monitoring.helpers.VolumeTransformer
import cz.talsator.monitoring.core.repositories.monitoring.webrtc.WebrtcListener
import cz.talsator.monitoring.core.repositories.monitoring.webrtc.WebrtcMonitoringRepositoryImpl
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
import cz.talsator.monitoring.webrtc.media.VideoStreamController
import cz.talsator.monitoring.webrtc.models.MediaTracks
import app.monitoring.mapping.toMonitorSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack
import timber.log.Timber
import java.net.InetAddress
import cz.talsator.monitoring.messenger.MessengerRepository

/**
 * All setup runs in init, so building an instance already starts capture, monitoring and
 * discovery; stop() is the only path here that tears them down.
 */
class MasterRepositoryImpl(
    private val subjectId: String,
    serversSettings: ServersSettings,
    private val extendedDeviceInfo: ExtendedDeviceInfo,
    private val masterMonitoringCallback: MasterMonitoringCallback,
    private val coroutineScope: CoroutineScope
) : MasterRepository, KoinComponent {

    /**
     * Resolved lazily from Koin, but init touches mediaRepository and the others at once, so the
     * Koin graph must be ready before this class is constructed.
     */
    private val mediaRepository: VideoStreamController by lazy { getKoin().get() }
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository by lazy { getKoin().get() }
    private val messengerRepository: MessengerRepository by lazy { getKoin().get() }
    private val networkRepository: NetworkClient by lazy { getKoin().get() }

    /**
     * Announces this device to discovery as an Android MASTER for the single subject. The version
     * falls back to an empty string when the Koin property is absent, and lastMessageTime is fixed
     * at first access because the value is lazy. Its deviceId also keys the capture stream and is
     * used to avoid connecting to itself.
     */
    private val masterDevice by lazy {
        DiscoveryDevice(
            deviceId = extendedDeviceInfo.deviceId,
            version = GlobalContext.get()
                .getProperty<String>("ios_core_version") ?: "",
            platform = Platform.ANDROID,
            role = DeviceRole.MASTER,
            subjectIds = setOf(subjectId),
            deviceName = extendedDeviceInfo.deviceInfo.name,
            lastMessageTime = System.currentTimeMillis(),
            bonjour = null,
            appState = AppState.FOREGROUND,
        )
    }

    /**
     * Its listener is assigned in init. Signalling it produces leaves through onSendMessage, and
     * incoming signalling reaches it via onRtcMessage.
     */
    private val webrtcRepository by lazy {
        WebrtcMonitoringRepositoryImpl(
            localDeviceId = extendedDeviceInfo.deviceId,
            serversSettings = serversSettings,
            coroutineScope = coroutineScope
        )
    }

    /**
     * Sends control and RTC messages for the subject over the messenger and reports parsed status
     * back through monitoringListener.
     */
    private val monitoringRepository by lazy { MasterMqttMonitoring(messengerRepository) }

    /**
     * True while a local broker connection is CONNECTED; it overrides connectivityState in
     * updateConnectivity.
     */
    private var localConnected = false
    private var watchingVideo = false
    private var talking = false
    /**
     * Starts true, so the first refreshState on CONNECTED requests audio listening, while watching
     * and talking start off.
     */
    private var listeningAudio = true
    private var connectivityState = ConnectivityState.STATE_UNKNOWN
    /**
     * WebRTC peer state mapped to ConnectionState by webrtcListener, read and reported by
     * refreshState.
     */
    private var connectionState = ConnectionState.CONNECTING
    /**
     * Hosts for which addLocalBroker was launched; updateHosts keeps it in step with discovery and
     * stop() drains it.
     */
    private val connectedHosts = mutableListOf<InetAddress>()

    private var monitoringListener: MasterCallback? = object : MasterCallback {
        override fun onMotionDetectionSettings(enabled: Boolean) {
            Timber.d("Motion detection settings changed: $enabled")
            masterMonitoringCallback.onMotionDetectionChanged(enabled)
        }

        // Two separate effects. Any CONNECTED, local or not, triggers refreshState, which reports
        // the WebRTC connectionState rather than this state. Only local events touch
        // localConnected.
        override fun onConnectionStateChanged(state: ConnectionState, local: Boolean) {
            if (state == ConnectionState.CONNECTED) {
                Timber.d("Master Repository: Mqtt connection state changed to CONNECTED")
                refreshState()
            }
            if (local) {
                Timber.tag("PtP").d("Master connection state: $state (Local: $local)")
                when (state) {
                    ConnectionState.CONNECTED -> {
                        localConnected = true
                    }

                    ConnectionState.DISCONNECTED -> {
                        localConnected = false
                    }

                    else -> {
                        // Type of connection not interesting here
                    }
                }
                // Recomputed only for local events. Example: a local CONNECTED while
                // connectivityState is STATE_UNKNOWN reports STATE_P2P, and a later local
                // DISCONNECTED reports STATE_UNKNOWN again.
                updateConnectivity()
            }
        }

        override fun onActiveState(activeState: ActiveState) {
            Timber.d("Active state changed: $activeState")
            masterMonitoringCallback.onActiveStateChanged(activeState)
        }

        override fun onTorchBrightness(torch: Byte) {
            Timber.d("Torch status changed on: $torch")
            masterMonitoringCallback.onByteStateChanged(torch)
        }

        override fun onBattery(battery: StatusMessageData.Battery) {
            Timber.d("Battery status changed: $battery")
            masterMonitoringCallback.onBatteryChanged(battery)
        }

        override fun onAudioLevel(level: Int) {
            Timber.d("Audio level status changed: $level")
            // The incoming level is converted to the app's scale before forwarding.
            val transformedLevel = VolumeTransformer.convertLevelIn(level)
            Timber.d("Transformed audio level: $transformedLevel")
            masterMonitoringCallback.onIntegerStateChanged(transformedLevel)
        }

        override fun onConnectivity(state: ConnectivityState) {
            Timber.d("Connectivity status changed: $state")
            // Stored so that, once localConnected turns false, updateConnectivity falls back to
            // this last reported value.
            connectivityState = state
            updateConnectivity()
        }

        override fun onRtcMessage(
            fromDeviceId: String,
            subtype: RtcSubtype,
            data: RtcMessageData?
        ) {
            Timber.d("Master Repository: Handle RTC message $subtype from $fromDeviceId")
            // Signalling from the slave over MQTT feeds the WebRTC peer; any reply goes out
            // through webrtcListener.onSendMessage.
            webrtcRepository.forwardRtcMessage(fromDeviceId, subtype, data)
        }

        override fun onNotificationsSettings(notifications: StatusMessageData.Notifications) {
            Timber.d("Notification settings status changed: $notifications")
            // Mapped to the monitor settings model before it reaches the callback.
            val coreNotifications = notifications.toMonitorSettings()
            masterMonitoringCallback.onNotificationsSettingsChanged(coreNotifications)
        }

        override fun onMotionState(motionState: MotionState) {
            Timber.d("Motion detection state changed: $motionState")
            masterMonitoringCallback.onMotionStateChanged(motionState)
        }

        override fun onCameraChanged(currentCameraId: String) {
            Timber.d("Camera status changed, camera ID: $currentCameraId")
            masterMonitoringCallback.onCameraChanged(currentCameraId)
        }

        override fun onAudioThreshold(threshold: Int) {
            Timber.d("Audio threshold status changed: $threshold")
            // convertThresholdIn mirrors convertThresholdOut in setAudioThreshold. The converted
            // value is reported through onIntervalChanged.
            val transformedThreshold = VolumeTransformer.convertThresholdIn(threshold)
            Timber.d("Transformed audio threshold: $transformedThreshold")
            masterMonitoringCallback.onIntervalChanged(transformedThreshold)
        }
    }

    /**
     * A master never accepts a subject: any subject added to it is answered with an IS_MASTER
     * rejection.
     */
    private var deviceDiscoveryCallback: DeviceDiscoveryCallback? =
        object : DeviceDiscoveryCallback() {
            override fun onSubjectAdded(subjectId: String) {
                Timber.d("Master Repository: Unable to start monitoring on parent unit")
                deviceDiscoveryRepository.sendRejection(DeviceDiscoveryMessageData.RejectionReason.IS_MASTER)
            }

            override fun onDiscoveryFinished() {
                Timber.d("Master Repository: Unable to kick parent")
            }

            // Each refreshed list first retries the WebRTC connection to the slave and then
            // reconciles local brokers with the bonjour hosts in the list.
            override fun onDevicesDiscovered(devices: List<DiscoveryDevice>) {
                Timber.d("Master Repository: Device list refreshed $devices")
                connectToSlaveDevice()
                refreshDevices(devices)
            }
        }

    private var webrtcListener: WebrtcListener? = object : WebrtcListener {
        override fun onConnectionStateChanged(
            state: PeerConnection.PeerConnectionState,
            fromDeviceId: String
        ) {
            Timber.d("Master Repository: Peer connection changed $state")
            // NEW and CONNECTING map to CONNECTING, CONNECTED maps to CONNECTED, and DISCONNECTED,
            // FAILED and CLOSED map to DISCONNECTED. refreshState then reports the result and, on
            // CONNECTED, re-sends the stored flags.
            connectionState = when (state) {
                PeerConnection.PeerConnectionState.CONNECTING,
                PeerConnection.PeerConnectionState.NEW -> ConnectionState.CONNECTING

                PeerConnection.PeerConnectionState.CONNECTED -> ConnectionState.CONNECTED

                PeerConnection.PeerConnectionState.DISCONNECTED,
                PeerConnection.PeerConnectionState.FAILED,
                PeerConnection.PeerConnectionState.CLOSED -> ConnectionState.DISCONNECTED
            }
            refreshState()
        }

        override fun onSendMessage(
            toDeviceId: String,
            subtype: RtcSubtype,
            data: RtcMessageData?
        ) {
            // RTC signalling is sent only to devices that discovery marks as slaves. Messages
            // meant for any other master are dropped here. The bye of stop() still goes out, though
            // stop() has already cleared discovery's list.
            if (subtype == RtcSubtype.BYE || deviceDiscoveryRepository.hasNonMasterDevice(toDeviceId)) {
                // Goes out over MQTT through monitoringRepository, the same channel incoming
                // signalling arrives on.
                Timber.d("Master Repository: Send rtc $subtype to $toDeviceId")
                monitoringRepository.sendRtc(toDeviceId, subtype, data)
            } else {
                Timber.d("Master Repository: Device $toDeviceId is other master")
            }
        }

        override fun onMediaTracks(mediaTracks: MediaTracks, fromDeviceId: String) {
            Timber.d("Master Repository: Handle media tracks from $fromDeviceId")
            // Only the remote video track is handed to the callback.
            masterMonitoringCallback.onVideoTrackChanged(mediaTracks.remoteVideo)
        }

        override fun onAllConnectionsClosed() {
            // Nothing to do
        }

        override fun onBye(fromDeviceId: String) {
            // Nothing to do
        }
    }

    /**
     * The WebRTC listener is set before connectToSlaveDevice so signalling produced by connectTo
     * has somewhere to go. The discovery callback is added before discovery starts so the first
     * device list is not missed. The final connect either uses an already known slave or sends a
     * group ping.
     */
    init {
        Timber.d("Master Repository init")

        // Keyed by this device's id; stop() ends capture with the same id.
        mediaRepository.startVideoCapture(masterDevice.deviceId)

        // FCM token
        Firebase.messaging.token.addOnSuccessListener { fcmToken ->
            sendFcmToken(fcmToken)
        }

        // Webrtc repository setup
        webrtcRepository.listener = this.webrtcListener

        // Monitoring and Device Discovery setup
        this.monitoringListener?.let {
            // The listener field is only null after stop(), so on construction this always starts
            // monitoring.
            monitoringRepository.startMonitoring(
                subjectId,
                extendedDeviceInfo.deviceId,
                it
            )
        }
        this.deviceDiscoveryCallback?.let {
            deviceDiscoveryRepository.addCallback(
                it
            )
        }
        deviceDiscoveryRepository.startMonitoring(
            DeviceRole.MASTER,
            subjectId
        )
        connectToSlaveDevice()
    }

    // region PtP connection

    private fun connectToHost(address: InetAddress) {
        Timber.tag("PtP").d("Connect to host: $address")
        // Launched because addLocalBroker suspends and this is called from synchronous discovery
        // handling.
        coroutineScope.launch {
            messengerRepository.addLocalBroker(address)
        }
    }

    private fun disconnectFromHost(address: InetAddress) {
        Timber.tag("PtP").d("Disconnect from host: $address")
        coroutineScope.launch {
            messengerRepository.removeLocalBroker(address)
        }
    }

    private fun refreshState() {
        // Launched because the set* methods suspend. On CONNECTED it re-sends the remembered
        // listening, watching and talking flags so a new connection gets the current requests,
        // then reports ActiveState.INACTIVE.
        coroutineScope.launch {
            masterMonitoringCallback.onConnectionStateChanged(connectionState)
            if (connectionState == ConnectionState.CONNECTED) {
                Timber.i("Updating listening, watching, talking state after connection")
                setListeningAudio(listeningAudio)
                setStreamActive(watchingVideo)
                setTalking(talking)
                masterMonitoringCallback.onActiveStateChanged(ActiveState.INACTIVE)
            }
        }
    }

    private fun updateConnectivity() {
        Timber.d("Updating connectivity state: $connectivityState, local: $localConnected")
        val state =
            if (localConnected) ConnectivityState.STATE_P2P else connectivityState
        Timber.d("Updating connectivity state result: $state")
        masterMonitoringCallback.onConnectivityStateChanged(state)
    }

    /**
     * Diffs the discovered hosts against connectedHosts. Example: connectedHosts [A, B] and list
     * [B, C] connects C, disconnects A and leaves B untouched. Lost hosts are collected first
     * because removing from connectedHosts while iterating it would throw
     * ConcurrentModificationException.
     */
    private fun updateHosts(list: List<InetAddress>) {
        Timber.tag("PtP").d("All available hosts: $list")

        // New
        list.forEach { host ->
            if (connectedHosts.contains(host).not()) {
                Timber.tag("PtP").d("New host: $host")
                connectedHosts += host
                connectToHost(host)
            }
        }

        // Lost
        val lostHosts = mutableListOf<InetAddress>()
        connectedHosts.forEach { host ->
            if (list.contains(host)) {
                return@forEach
            }
            Timber.tag("PtP").d("Lost host: $host")
            lostHosts += host
        }
        lostHosts.forEach { host ->
            connectedHosts.remove(host)
            disconnectFromHost(host)
        }
    }

    private fun refreshDevices(list: List<DiscoveryDevice>) {
        Timber.tag("PtP").d("Refreshed devices: $list")
        // mapNotNull skips devices without bonjour info and services that yield no host.
        val hostList = list.mapNotNull { device ->
            device.bonjour?.let { nsdServiceInfo ->
                Timber.tag("PtP").d("Host: ${nsdServiceInfo.host}")
                nsdServiceInfo.host
            }
        }
        updateHosts(hostList)
    }

    // endregion PtP connection

    private fun connectToSlaveDevice() {
        // With no slave known for the subject, a group ping is sent to solicit one. Otherwise the
        // slave id is reported and connectTo is called, unless the slave's id equals this device's
        // id. This runs again on every discovery refresh.
        val slaveDevice = deviceDiscoveryRepository.findSlave(subjectId)
        Timber.d("Master Repository: Slave device in use: $slaveDevice")
        if (slaveDevice == null) {
            Timber.d("Master Repository: Sending pings - no senderId from status yet")
            deviceDiscoveryRepository.sendGroupPing()
        } else {
            Timber.d("Master Repository: Trying to connect to the first slave device: $slaveDevice")
            if (slaveDevice.deviceId != masterDevice.deviceId) {
                masterMonitoringCallback.onRemoteDeviceIdReceived(slaveDevice.deviceId)
                webrtcRepository.connectTo(slaveDevice.deviceId)
            }
        }
    }

    private fun sendFcmToken(fcmToken: String) {
        // Both registrations run in order in one coroutine, so if the first throws, the
        // subject-specific one is not attempted.
        coroutineScope.launch {
            networkRepository.registerFcmToken(fcmToken = fcmToken)
            networkRepository.registerFcmTokenForSubject(
                subjectId = subjectId,
                fcmToken = fcmToken
            )
        }
    }

    // MasterRepository
    override suspend fun setMotionDetection(enabled: Boolean) {
        Timber.d("Motion detection - update to $enabled on subject $subjectId.")
        monitoringRepository.updateMotionDetection(
            subjectId = subjectId,
            enabled = enabled
        )
    }

    override fun setPreview(enabled: Boolean) {
        // Uses a separate stream id, subjectId plus "-preview", distinct from the device-id
        // capture started in init.
        val streamId = "$subjectId-preview"
        if (enabled) {
            mediaRepository.startVideoCapture(streamId)
        } else {
            mediaRepository.stopVideoCapture(streamId)
        }
    }

    /**
     * Read from mediaRepository on every access, not cached here.
     */
    override val videoTrack: VideoTrack
        get() = mediaRepository.getLocalTrack()

    override suspend fun setAudioThreshold(threshold: Int) {
        Timber.d("Audio threshold changed: $threshold on subject $subjectId")
        // Converted to the core scale, the inverse direction of convertThresholdIn used for
        // incoming thresholds.
        val coreThresholdValue = VolumeTransformer.convertThresholdOut(threshold)
        Timber.d("Transformed audio threshold: $coreThresholdValue on subject $subjectId")
        monitoringRepository.updateAudioThreshold(
            subjectId = subjectId,
            newValue = coreThresholdValue,
        )
    }

    /**
     * Discovery stops and its callback is removed first, so no further refresh can trigger a
     * connect during teardown. Then monitoring stops and WebRTC is disconnected and closed.
     */
    override suspend fun stop() {
        // Stop discovery
        Timber.d("Master Repository stop")
        deviceDiscoveryRepository.stopDiscovery()
        this.deviceDiscoveryCallback?.let { cb ->
            deviceDiscoveryRepository.removeCallback(cb)
        }
        // Stop Monitoring
        monitoringRepository.stopMonitoring(subjectId, extendedDeviceInfo.deviceId)
        // Disconnect WebRTC
        webrtcRepository.disconnectAll()
        webrtcRepository.close()
        // Disconnect local brokers
        connectedHosts.forEach { host -> messengerRepository.removeLocalBroker(host) }
        connectedHosts.clear()
        // Stop local video capture
        mediaRepository.stopVideoCapture(masterDevice.deviceId)

        // Reset callbacks
        this.deviceDiscoveryCallback = null
        // Only this class's references are cleared; objects already handed to the repositories are
        // not detached here.
        this.webrtcListener = null
        this.monitoringListener = null
        // Unregister FcmToken
        coroutineScope.launch {
            // Launched and not awaited, so stop() can return before unregistration finishes.
            networkRepository.unregister(subjectId)
        }
    }

    override suspend fun setTalking(talking: Boolean) {
        Timber.d("Update talking state on=$talking on subject $subjectId.")
        // Stored before the slave lookup so refreshState can re-apply it after a connection even
        // when no slave is known yet. Unlike the other setters, this only changes the local media
        // track and sends no MQTT update.
        this.talking = talking
        val deviceId = deviceDiscoveryRepository
            .findSlave(subjectId)
            ?.deviceId
        // The safe call skips the update when no media tracks exist yet for that device.
        if (deviceId != null) {
            webrtcRepository
                .getMediaTracks(deviceId)
                ?.isSendingAudio = talking
        } else {
            Timber.d("Unable to update talking state for `$subjectId` to `$talking`")
        }
    }

    override suspend fun setSendingVideo(sending: Boolean) {
        // No flag is stored here, so refreshState does not re-apply the sending-video state after
        // reconnecting.
        val deviceId = deviceDiscoveryRepository
            .findSlave(subjectId)
            ?.deviceId
        if (deviceId != null) {
            Timber.d("Update sending video state on=$sending on subject $subjectId.")
            webrtcRepository
                .getMediaTracks(deviceId)
                ?.isSendingVideo = sending
            // Tells the slave over MQTT in addition to changing the local track.
            monitoringRepository.updateSpeakingVideo(
                subjectId = subjectId,
                sending = sending
            )
        } else {
            Timber.d("Unable to update sending video state for `$subjectId` to `$sending`")
        }
    }

    override suspend fun setTorch(torch: Byte) {
        Timber.d("Update torch $torch on subject $subjectId.")
        // Forwarded unchanged; no conversion is applied on the outgoing side.
        monitoringRepository.updateTorch(subjectId, torch)
    }

    override suspend fun updateNotifications(notifications: ControlMessageData.Notifications) {
        Timber.d("Update notification settings $notifications on subject $subjectId.")
        monitoringRepository.updateNotificationsSettings(subjectId, notifications)
    }

    override suspend fun switchCamera(orientation: Orientation) {
        Timber.d("Switch camera to direction `$orientation` on subject `$subjectId`.")
        monitoringRepository.switchCamera(subjectId, orientation)
    }

    override suspend fun setStreamActive(watching: Boolean) {
        // Stored first so it is re-applied by refreshState, which calls this method when the peer
        // reaches CONNECTED.
        this.watchingVideo = watching
        val deviceId = deviceDiscoveryRepository
            .findSlave(subjectId)
            ?.deviceId
        if (deviceId != null) {
            Timber.d("Update watching video state on=$watching on subject $subjectId.")
            webrtcRepository
                .getMediaTracks(deviceId)
                ?.isWatchingVideo = watching
            // The local track flag and the MQTT update are both applied only when a slave is
            // known.
            monitoringRepository.updateWatchingVideo(subjectId, watching)
        } else {
            Timber.d("Unable to update watching video state for `$subjectId` to `$watching`")
        }
    }

    override suspend fun setListeningAudio(listening: Boolean) {
        Timber.d("Update listening audio state on=$listening on subject $subjectId.")
        // Stored first so refreshState can re-apply it, defaulting to true before any call.
        this.listeningAudio = listening
        val deviceId = deviceDiscoveryRepository
            .findSlave(subjectId)
            ?.deviceId
        if (deviceId != null) {
            webrtcRepository
                .getMediaTracks(deviceId)
                ?.isListeningAudio = listening
            monitoringRepository.updateAudio(subjectId, listening)
        } else {
            Timber.d("Unable to update listening state for $subjectId to $listening")
        }
    }
}
