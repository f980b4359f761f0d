/*
 * Plays the session's other phone over its own MQTT link. The constructor connects and registers
 * an MQTT callback that counts topic changes. It then routes the WebRTC repository's outgoing
 * signalling to whichever station object exists, starts discovery and then the parent or baby
 * station, and blocks until the expected subscriptions are counted. Signalling runs in a loop:
 * WebRTC emits messages through onSendMessage, the station object sends them over MQTT, and
 * replies reach the station callbacks' onRtcMessage, which pass them back to WebRTC through rtc.
 * Callbacks that tests check append a line to heard, which tests poll from their own thread; stop
 * closes the peer connections before the MQTT link.
 */
package cz.talsator.monitoring.ui.monitoring

import app.master.MasterCallback
import app.master.MasterMqttMonitoring
import app.slave.SlaveCallback
import app.slave.SlaveMqttMonitoring
import com.google.gson.Gson
import cz.talsator.monitoring.core.repositories.monitoring.webrtc.WebrtcListener
import cz.talsator.monitoring.core.repositories.monitoring.webrtc.WebrtcMonitoringRepositoryImpl
import cz.talsator.monitoring.device.models.AppState
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Platform
import cz.talsator.monitoring.messenger.MqttCallback
import cz.talsator.monitoring.messenger.clone.MqttCloneImpl
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.ControlMessageData
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.MqttDeviceDiscoveryCallback
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.MqttDeviceDiscoveryImpl
import cz.talsator.monitoring.network.models.ServersSettings
import cz.talsator.monitoring.webrtc.models.MediaTracks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.webrtc.PeerConnection
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The other device of a session, played by the test with the app's own messaging and WebRTC classes on its own
 * MQTT connection to the same broker and group: a parent station (MasterMqttMonitoring) or a baby station
 * (SlaveMqttMonitoring) for [subjectId], or a free phone (UNDEFINED). [heard] keeps what it received, as "kind value".
 */
class PlayedDevice(val id: String, role: DeviceRole, subjectId: String, groupId: String, settings: ServersSettings) {
    /**
     * Appended to from MQTT and WebRTC callbacks while tests read and iterate it, so a
     * copy-on-write list lets readers iterate without locking or a
     * ConcurrentModificationException.
     */
    val heard = CopyOnWriteArrayList<String>()
    /**
     * Counts onTopicsChanged calls; the callback increments it and the constructing thread polls
     * it.
     */
    private val subscribed = AtomicInteger()
    private val clone = MqttCloneImpl(Gson(), "annie3")
    val webrtc = WebrtcMonitoringRepositoryImpl(id, settings, CoroutineScope(Dispatchers.Default))
    /**
     * Discovery shares the clone, so its announcements travel over the same connection and group
     * as the station's messages.
     */
    val discovery = MqttDeviceDiscoveryImpl(clone, "1")
    /**
     * At most one of parent and baby is set, by role, in the constructor; both stay null for
     * UNDEFINED.
     */
    var parent: MasterMqttMonitoring? = null
    var baby: SlaveMqttMonitoring? = null

    init {
        clone.connect(settings.mqttServer, id, groupId, null)
        // One 5 s deadline covers both the connection wait and the subscription wait below.
        // Neither loop throws when time runs out, so a slow broker only shows up later, when a
        // test's wait fails.
        val end = System.currentTimeMillis() + 5_000
        while (!clone.isConnected() && System.currentTimeMillis() < end) Thread.sleep(20)
        // Added before discovery and the station subscribe, so their topic changes are counted
        // below.
        clone.addCallback(object : MqttCallback {
            override fun onTopicsChanged(topics: Set<String>) { subscribed.incrementAndGet() }
            override fun onConnectionStateChanged(state: ConnectionState, isLocal: Boolean) {}
            override fun onMessage(message: Message) {}
        })
        webrtc.listener = object : WebrtcListener {
            override fun onMediaTracks(mediaTracks: MediaTracks, fromDeviceId: String) {}
            override fun onConnectionStateChanged(state: PeerConnection.PeerConnectionState, fromDeviceId: String) {
                heard += "peer $state"
            }
            override fun onSendMessage(toDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?) {
                // Goes out through whichever station object the role created; for UNDEFINED both
                // are null and the message is not sent.
                parent?.sendRtc(toDeviceId, subtype, data) ?: baby?.sendRtcMessage(toDeviceId, subtype, data)
            }
            override fun onAllConnectionsClosed() {}
            override fun onBye(fromDeviceId: String) { heard += "bye $fromDeviceId" }
        }
        discovery.start(
            DiscoveryDevice(id, "1", Platform.ANDROID, role, setOf(subjectId), id, 0, null, AppState.FOREGROUND),
            object : MqttDeviceDiscoveryCallback {
                // A parent connects to the baby station it finds, as MasterRepositoryImpl does.
                override fun onDeviceDiscovered(device: DiscoveryDevice) {
                    heard += "device ${device.deviceId} ${device.role}"
                    // Only a MASTER dials, and only a SLAVE announcing this subject; a baby
                    // station for another subject is recorded in heard but not connected to.
                    if (role == DeviceRole.MASTER && device.role == DeviceRole.SLAVE && subjectId in device.subjectIds) webrtc.connectTo(device.deviceId)
                }
                override fun onDeviceBye(device: DiscoveryDevice) {}
                override fun onCallToMonitor(subjectId: String, deviceId: String) { heard += "callToMonitor $subjectId $deviceId" }
                override fun onKick(deviceId: String) { heard += "kick $deviceId" }
                override fun onSnapshot(subjectId: String) {}
            }
        )
        if (role == DeviceRole.MASTER) {
            // Each station is started after discovery. Its callbacks only record into heard,
            // except onRtcMessage, which feeds the WebRTC side.
            parent = MasterMqttMonitoring(clone).apply { startMonitoring(subjectId, id, parentCallback()) }
        } else if (role == DeviceRole.SLAVE) {
            baby = SlaveMqttMonitoring(clone).apply { startMonitoring(subjectId, id, babyCallback()) }
        }
        // The phone's subscriptions (discovery's, and the station's) are in place at the broker before the test goes on.
        val subscriptions = if (role == DeviceRole.UNDEFINED) 1 else 2
        while (subscribed.get() < subscriptions && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /**
     * Incoming signalling from either station's callback goes to the WebRTC repository, which
     * answers through onSendMessage above.
     */
    private fun rtc(from: String, subtype: RtcSubtype, data: RtcMessageData?) = webrtc.forwardRtcMessage(from, subtype, data)

    /**
     * What a baby station reports to this parent, each as "kind value"; for example,
     * onMotionDetectionSettings(true) becomes "motionDetection true".
     */
    private fun parentCallback() = object : MasterCallback {
        override fun onConnectionStateChanged(state: ConnectionState, local: Boolean) {}
        override fun onActiveState(activeState: ActiveState) { heard += "active $activeState" }
        override fun onAudioLevel(level: Int) { heard += "audioLevel $level" }
        override fun onAudioThreshold(threshold: Int) { heard += "audioThreshold $threshold" }
        override fun onNotificationsSettings(notifications: StatusMessageData.Notifications) { heard += "notifications $notifications" }
        override fun onTorchBrightness(torch: Byte) { heard += "torch $torch" }
        override fun onCameraChanged(currentCameraId: String) { heard += "camera $currentCameraId" }
        override fun onBattery(battery: StatusMessageData.Battery) { heard += "battery ${battery.level} ${battery.state}" }
        override fun onConnectivity(state: ConnectivityState) { heard += "connectivity $state" }
        override fun onMotionDetectionSettings(enabled: Boolean) { heard += "motionDetection $enabled" }
        override fun onMotionState(motionState: MotionState) { heard += "motion $motionState" }
        override fun onRtcMessage(fromDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?) = rtc(fromDeviceId, subtype, data)
    }

    /**
     * What a parent sends to this baby station; tests match these strings, for example "nextCamera
     * BACK" after the parent switches camera.
     */
    private fun babyCallback() = object : SlaveCallback {
        override fun onAudioThreshold(value: Int) { heard += "audioThreshold $value" }
        override fun onMotionDetection(on: Boolean) { heard += "motionDetection $on" }
        override fun onSpeakVideo(on: Boolean, senderDeviceId: String) { heard += "speakVideo $on" }
        override fun onVideo(on: Boolean, senderDeviceId: String) { heard += "video $on" }
        override fun onAudio(on: Boolean, senderDeviceId: String) { heard += "audio $on" }
        override fun onTorch(value: Byte) { heard += "torch $value" }
        override fun onNextCamera(orientation: Orientation?) { heard += "nextCamera $orientation" }
        override fun onTakeSnapshot(subjectId: String) {}
        override fun onRtcMessage(fromDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?) = rtc(fromDeviceId, subtype, data)
        override fun onNotifications(notifications: ControlMessageData.Notifications) { heard += "notifications $notifications" }
    }

    /**
     * The peer connections close while the MQTT connection that carries their signalling is still
     * up; the clone disconnects last.
     */
    fun stop() {
        webrtc.disconnectAll()
        clone.disconnect()
    }
}
