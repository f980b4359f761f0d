/*
 * Runs the viewing side of MQTT monitoring. startMonitoring records the subject and local device,
 * registers one MqttCallback and subscribes to the status wildcard and RTC topics; stopMonitoring
 * unsubscribes and removes that callback. Incoming STATUS messages are decoded by subtype into
 * StatusMessageData classes and forwarded to the MasterCallback, RTC messages reach
 * onRtcMessageReceived through the base class, and other types are dropped. Outgoing commands are
 * wrapped as CONTROL messages and published under the subject's control topic. startMonitoring
 * must run before messages arrive, because mqttMasterCallback is assigned only there.
 */
package app.master

import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ControlMessageData
import cz.talsator.monitoring.messenger.models.ControlSubtype
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MessageType
import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.messenger.models.StatusSubtype
import cz.talsator.monitoring.messenger.repositories.monitoring.BaseMqttMonitoring
import cz.talsator.monitoring.messenger.MessengerRepository
import cz.talsator.monitoring.messenger.MqttCallback
import timber.log.Timber

class MasterMqttMonitoring(mqttClone: MessengerRepository) : BaseMqttMonitoring(mqttClone) {

    /**
     * Keeps a private reference to the constructor's repository, so this class can decode,
     * subscribe and publish through the same instance it hands to the base class.
     */
    private val mqttClone = mqttClone

    /**
     * Lazy, so the base-class topic values are first read inside startMonitoring, after subjectId
     * and localDeviceId are assigned. The set is then cached, so later start or stop calls reuse
     * the topics computed on the first start.
     */
    private val subscribedTopics by lazy { setOf(statusWildcardTopic, rtcTopic) }
    /**
     * Read by every handler below. Reading it before startMonitoring throws, but the callback that
     * calls those handlers is registered only after it has been assigned.
     */
    private lateinit var mqttMasterCallback: MasterCallback

    /**
     * A single instance held in a field, so removeCallback in stopMonitoring is given the same
     * object that addCallback received.
     */
    private val mqttCallback = object : MqttCallback {
        override fun onTopicsChanged(topics: Set<String>) {
            Timber.d("Master is subscribed to $topics")
        }

        override fun onMessage(message: Message) {
            // Only STATUS and RTC are handled; CONTROL and any unrecognised type fall into the
            // empty branch and are ignored.
            when (MessageType.stringToEnum(message.type)) {
                MessageType.STATUS -> handleStatus(message)
                MessageType.RTC -> processRtcMessage(message)
                else -> {
                }
            }
        }

        // The retained flag is passed through unchanged, so the MasterCallback can tell whether
        // the state it receives was retained.
        override fun onConnectionStateChanged(state: ConnectionState, retained: Boolean) {
            Timber.d("Master connection changed to $state")
            mqttMasterCallback.onConnectionStateChanged(state, retained)
        }
    }

    /**
     * Decodes the payload into the class matching the subtype and passes it to one handler. If
     * decoding fails in most branches, the failure is logged and the branch yields Unit rather
     * than null.
     */
    private fun handleStatus(message: Message) {
        val subtype = StatusSubtype.stringToEnum(message.subtype)

        // null when the subtype is unknown or the message was not handled
        val handled = when (subtype) {
            StatusSubtype.STATE -> mqttClone.decode(
                message.data,
                StatusMessageData.Active::class.java
            )?.also { handleActiveState(it) }
                ?: Timber.d("Active status data is null!")
            StatusSubtype.AUDIO_LEVEL -> mqttClone.decode(
                message.data,
                StatusMessageData.AudioLevel::class.java
            )?.also { handleAudioLevel(it.audioLevel) }
                ?: Timber.d("Audio level data is null!")
            StatusSubtype.AUDIO_THRESHOLD -> mqttClone.decode(
                message.data,
                StatusMessageData.AudioThreshold::class.java
            )?.also { handleAudioThreshold(it.audioThreshold) }
                ?: Timber.d("Audio threshold data is null!")
            StatusSubtype.TORCH -> mqttClone.decode(
                message.data,
                StatusMessageData.Torch::class.java
            )?.also { handleTorch(it.value) }
                ?: Timber.d("Torch brightness data is null!")
            // Deliberately ignored. The empty block yields Unit, so no "unhandled" warning is
            // logged.
            StatusSubtype.TORCH_AVAILABLE -> {}
            // This branch has no elvis fallback, so a payload that fails to decode leaves handled
            // null and triggers the warning below.
            StatusSubtype.CURRENT_CAMERA_ID -> mqttClone.decode(
                message.data,
                StatusMessageData.Camera::class.java
            )?.also { handleCamera(it) }
            StatusSubtype.BATTERY -> mqttClone.decode(
                message.data,
                StatusMessageData.Battery::class.java
            )?.also { handleBattery(it) }
                ?: Timber.d("Battery status data is null!")
            StatusSubtype.NOTIFICATIONS_SETTINGS -> mqttClone.decode(
                message.data,
                StatusMessageData.Notifications::class.java
            )?.also { handleNotificationsSettings(it) }
                ?: Timber.d("Notifications status data is null!")
            StatusSubtype.MOTION_DETECTION_SETTINGS -> mqttClone.decode(
                message.data,
                StatusMessageData.MotionDetectionSettings::class.java
            )?.also { handleMotionDetectionSettings(it.enable) }
                ?: Timber.d("Motion detection settings data is null!")
            StatusSubtype.CONNECTIVITY -> mqttClone.decode(
                message.data,
                StatusMessageData.Connectivity::class.java
            )?.also { handleConnectivity(it) }
                ?: Timber.d("Connectivity status data is null!")
            StatusSubtype.WHITE_NOISE -> mqttClone.decode(
                message.data,
                StatusMessageData.WhiteNoise::class.java
            )?.also { handleWhiteNoise(it) }
                ?: Timber.d("White noise status data is null!")
            StatusSubtype.VPN -> mqttClone.decode(
                message.data,
                StatusMessageData.Vpn::class.java
            )?.also { handleVpn(it) }
                ?: Timber.d("Vpn status data is null!")
            StatusSubtype.MOTION -> mqttClone.decode(
                message.data,
                StatusMessageData.MotionData::class.java
            )
                ?.also { handleMotion(it) }
                ?: Timber.d("Motion detection status data is null!")
            // stringToEnum gives null for a subtype string it does not recognise; that null is
            // kept so the check below can report it.
            null -> null
        }

        // Only reached with null for an unknown subtype or a camera payload that fails to decode.
        // Failed decodes in other branches were already logged above.
        if (handled == null) {
            Timber.w("Unhandled status message ${message.subtype}")
        }
    }

    private fun handleActiveState(data: StatusMessageData.Active) {
        Timber.d("Active state status message arrived. Status: ${data.activity}")
        mqttMasterCallback.onActiveState(data.activity)
    }

    private fun handleAudioLevel(data: Int) {
        Timber.d("Audio level status message arrived. Status: $data")
        mqttMasterCallback.onAudioLevel(data)
    }

    private fun handleAudioThreshold(data: Int) {
        Timber.d("Audio threshold status message arrived. Status: $data")
        mqttMasterCallback.onAudioThreshold(data)
    }

    private fun handleNotificationsSettings(data: StatusMessageData.Notifications) {
        Timber.d("Notifications Settings message arrived: $data")
        mqttMasterCallback.onNotificationsSettings(data)
    }

    /**
     * The brightness value is forwarded as the raw Byte from the payload, with no scaling.
     */
    private fun handleTorch(data: Byte) {
        Timber.d("Torch status message arrived. Brightness: $data")
        mqttMasterCallback.onTorchBrightness(data)
    }

    /**
     * Only the camera id is forwarded; the other fields of the Camera data are only logged.
     */
    private fun handleCamera(data: StatusMessageData.Camera) {
        Timber.d("Camera status message arrived. Status: $data")
        mqttMasterCallback.onCameraChanged(data.id)
    }

    private fun handleBattery(data: StatusMessageData.Battery) {
        Timber.d("Battery status message arrived. Status: $data")
        mqttMasterCallback.onBattery(data)
    }

    /**
     * Only the connectivity type is passed on to the callback.
     */
    private fun handleConnectivity(data: StatusMessageData.Connectivity) {
        Timber.d("Connectivity status message arrived. State: $data")
        mqttMasterCallback.onConnectivity(data.type)
    }

    private fun handleMotionDetectionSettings(data: Boolean) {
        Timber.d("Motion Detection Settings message arrived: $data")
        mqttMasterCallback.onMotionDetectionSettings(data)
    }

    private fun handleMotion(data: StatusMessageData.MotionData) {
        Timber.d("Motion detection status message arrived. Status: ${data.state}")
        mqttMasterCallback.onMotionState(data.state)
    }

    /**
     * Logs the data only. No MasterCallback method is called for white noise, and the same is true
     * of handleVpn.
     */
    private fun handleWhiteNoise(data: StatusMessageData.WhiteNoise) {
        Timber.d("White Noise status message arrived. Status: $data")
    }

    private fun handleVpn(data: StatusMessageData.Vpn) {
        Timber.d("VPN status message arrived. Status: ${data.vpn}")
    }

    /**
     * Overrides a base-class hook. Sender, subtype and the possibly null payload are logged and
     * then passed to the master callback unchanged.
     */
    override fun onRtcMessageReceived(fromDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?) {
        Timber.tag("rtc").d("Rtc arrived. Sender: $fromDeviceId, subtype: $subtype, data: $data")
        mqttMasterCallback.onRtcMessage(fromDeviceId, subtype, data)
    }

    /**
     * Assigns the fields first, then registers the callback, then subscribes. Any message that
     * arrives after subscribing therefore finds the callback and mqttMasterCallback in place.
     */
    fun startMonitoring(subjectId: String, localDeviceId: String, mqttMasterCallback: MasterCallback) {
        Timber.d("Start MQTT master monitoring with subjectId: $subjectId, localDeviceId: $localDeviceId")
        this.subjectId = subjectId
        this.localDeviceId = localDeviceId
        this.mqttMasterCallback = mqttMasterCallback
        mqttClone.addCallback(mqttCallback)
        mqttClone.subscribe(subscribedTopics)
    }

    /**
     * Unsubscribes before removing the callback. mqttMasterCallback and the base-class ids stay
     * set, so a later startMonitoring overwrites them.
     */
    fun stopMonitoring(subjectId: String, localDeviceId: String) {
        Timber.d("Stop MQTT master monitoring")
        mqttClone.unsubscribe(subscribedTopics)
        mqttClone.removeCallback(mqttCallback)
    }

    /**
     * A null orientation is placed into SwapCamera as it is. Unlike the update functions, this one
     * is not suspend.
     */
    fun switchCamera(subjectId: String, orientation: Orientation?) {
        Timber.d("Switch camera to orientation $orientation for subject $subjectId")
        val data = ControlMessageData.SwapCamera(orientation)
        publishControlMessage(subjectId, ControlSubtype.NEXT_CAMERA, data)
    }

    suspend fun updateAudioThreshold(subjectId: String, newValue: Int) {
        Timber.d("Update audio threshold $newValue for subject $subjectId")
        publishControlMessage(subjectId, ControlSubtype.AUDIO_THRESHOLD, ControlMessageData.AudioThreshold(newValue))
    }

    suspend fun updateAudio(subjectId: String, listening: Boolean) {
        Timber.d("Update listening state $listening for subject $subjectId")
        publishControlMessage(subjectId, ControlSubtype.AUDIO, ControlMessageData.Audio(listening))
    }

    suspend fun updateMotionDetection(subjectId: String, enabled: Boolean) {
        Timber.d("Motion detection - update state '$enabled' for subject '$subjectId'")
        val data = ControlMessageData.MotionDetectionSettings(enabled)
        publishControlMessage(subjectId, ControlSubtype.MOTION_DETECTION_SETTINGS, data)
    }

    suspend fun updateNotificationsSettings(subjectId: String, data: ControlMessageData.Notifications) {
        Timber.d("Update notification settings $data on subject $subjectId")
        publishControlMessage(subjectId, ControlSubtype.NOTIFICATIONS_SETTINGS, data)
    }

    /**
     * Returns whatever the base class's publishRtcMessage returns, without logging.
     */
    fun sendRtc(toDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?) =
        publishRtcMessage(toDeviceId, subtype, data)

    /**
     * Sends the same Video data class as updateWatchingVideo; only the SPEAK_VIDEO subtype tells
     * the two commands apart.
     */
    suspend fun updateSpeakingVideo(subjectId: String, sending: Boolean) {
        Timber.d("Update sending video state $sending for subject $subjectId")
        publishControlMessage(subjectId, ControlSubtype.SPEAK_VIDEO, ControlMessageData.Video(sending))
    }

    suspend fun updateTorch(subjectId: String, newValue: Byte) {
        Timber.d("Update torch state $newValue for subject $subjectId")
        val data = ControlMessageData.Torch(newValue)
        publishControlMessage(subjectId, ControlSubtype.TORCH, data)
    }

    suspend fun updateWatchingVideo(subjectId: String, watching: Boolean) {
        Timber.d("Update watching video state $watching for subject $subjectId")
        publishControlMessage(subjectId, ControlSubtype.VIDEO, ControlMessageData.Video(watching))
    }

    /**
     * Builds the topic from the subtype's string form, e.g. subject "abc" with TORCH gives
     * "abc/control/torch", as toString returns the wire value.
     */
    private fun publishControlMessage(subjectId: String, subtype: ControlSubtype, data: Any?) {
        // The subject id forms the topic prefix, so every control message for one subject shares
        // one "<subject>/control/" branch.
        val topic = "$subjectId/control/$subtype"
        // The subtype string appears in the message itself as well as in the topic, so the
        // receiver can read it from either.
        val message = mqttClone.createMessage(MessageType.CONTROL, subtype.toString(), data)
        val payload = mqttClone.encode(message)
        // If encode returns null, nothing is published and nothing is logged, so the caller gets
        // no sign that the command was dropped.
        payload?.let {
            Timber.d("Publishing subject control message: $message to topic: $topic.")
            mqttClone.publish(topic, it, false)
        }
    }
}
