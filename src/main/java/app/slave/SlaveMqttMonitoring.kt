/*
 * Connects a device acting as the monitored subject to the messenger over MQTT: it subscribes to
 * its subject's control topics, two of its own status topics and the RTC topic, and sends each
 * incoming message to a handler. The anonymous listener sorts messages by type, and the handlers
 * decode the data and pass the result to the SlaveCallback. In the other direction, the update
 * methods and handleNotifications publish status through publishStatus. startMonitoring must run
 * before any traffic, because it sets subjectId, which the lazy topics read, and the lateinit
 * callback. stopMonitoring clears the ids, unsubscribes and detaches the listener.
 */
package app.slave

import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.ControlMessageData
import cz.talsator.monitoring.messenger.models.ControlSubtype
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MessageType
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.messenger.models.StatusSubtype
import cz.talsator.monitoring.messenger.repositories.monitoring.BaseMqttMonitoring
import cz.talsator.monitoring.messenger.MessengerRepository
import cz.talsator.monitoring.messenger.MqttCallback
import timber.log.Timber

/**
 * mqttClone is kept as a private property and is also passed to BaseMqttMonitoring, so this class
 * and its base use the same repository; subjectId, localDeviceId, statusTopic and rtcTopic are
 * inherited.
 */
class SlaveMqttMonitoring(private val mqttClone: MessengerRepository) : BaseMqttMonitoring(mqttClone) {

    /**
     * Set only in startMonitoring and never cleared. Any handler or onRtcMessageReceived call that
     * runs before startMonitoring throws UninitializedPropertyAccessException.
     */
    private lateinit var mqttSlaveCallback: SlaveCallback

    /**
     * These lazy topics read subjectId on first access, which is the subscribe in
     * startMonitoring. After that they stay fixed, so a later startMonitoring with another
     * subjectId subscribes to the first subject's topics again.
     */
    private val controlTopics: Set<String> by  lazy { ControlSubtype.values().map { subtype -> "${subjectId}/control/$subtype" }.toSet() }

    /**
     * This status topic and notificationsTopic below are topics this class also publishes to, so
     * the slave receives its own subject's audio threshold and notification status.
     */
    private val audioThresholdTopic: String by lazy { "${statusTopic}/${StatusSubtype.AUDIO_THRESHOLD}" }

    private val notificationsTopic: String by lazy { "${statusTopic}/${StatusSubtype.NOTIFICATIONS_SETTINGS}" }

    /**
     * Combines the two status topics, the RTC topic and one topic per ControlSubtype value. The
     * same cached set is given to subscribe and unsubscribe, so both calls cover the same topics.
     */
    private val allSubscribedTopics: Set<String> by lazy { setOf(audioThresholdTopic, notificationsTopic, rtcTopic) + controlTopics }

    private val slaveListener: MqttCallback = object : MqttCallback {
        override fun onTopicsChanged(topics: Set<String>) {
            Timber.d("Slave is subscribed to $topics")
        }

        override fun onMessage(message: Message) {
            // If stringToEnum does not recognise the type, the message reaches the empty else
            // branch and is dropped without a log entry.
            when (MessageType.stringToEnum(message.type)) {
                MessageType.RTC -> {
                    // processRtcMessage is inherited; the RTC path reaches the app through
                    // onRtcMessageReceived at the end of this class.
                    processRtcMessage(message)
                }
                MessageType.CONTROL -> {
                    handleControl(message)
                }
                MessageType.STATUS -> {
                    handleStatus(message)
                }
                else -> {}
            }
        }

        override fun onConnectionStateChanged(state: ConnectionState, local: Boolean) {
            Timber.d("Slave connection changed to $state (Local: $local)")
        }
    }

    private fun handleStatus(message: Message) {
        // Only AUDIO_THRESHOLD is acted on. A NOTIFICATIONS_SETTINGS status arriving on the
        // subscribed notificationsTopic falls into else and is ignored.
        when (StatusSubtype.stringToEnum(message.subtype)) {
            StatusSubtype.AUDIO_THRESHOLD -> {
                val data = mqttClone.decode(message.data, StatusMessageData.AudioThreshold::class.java)
                if (data != null) {
                    // Goes to the same callback as the AUDIO_THRESHOLD control message, so the app
                    // cannot tell whether the value came from a status or a control message.
                    handleAudioThreshold(data.audioThreshold)
                } else {
                    Timber.w("Audio threshold data is null!")
                }
            }
            else -> {}
        }
    }

    private fun handleAudio(enable: Boolean, sender: String) {
        Timber.d("Audio message arrived. Enable: $enable")
        mqttSlaveCallback.onAudio(enable, sender)
    }

    private fun handleMotionDetection(enable: Boolean) {
        Timber.d("Motion detection message arrived. Enable: $enable")
        mqttSlaveCallback.onMotionDetection(enable)
    }

    private fun handleNotifications(notificationsSettings: ControlMessageData.Notifications) {
        Timber.d("Notification Settings control message arrived: $notificationsSettings")
        // The status is published before the callback runs, so it is sent even if the callback
        // then throws. The control data object is sent as status data without conversion.
        publishStatus(StatusSubtype.NOTIFICATIONS_SETTINGS, notificationsSettings)

        mqttSlaveCallback.onNotifications(notificationsSettings)
    }

    private fun handleSpeakVideo(enable: Boolean, sender: String) {
        Timber.d("Speak video message arrived. Enable: $enable")
        mqttSlaveCallback.onSpeakVideo(enable, sender)
    }

    /**
     * Accepts null so that a camera switch is still requested when the payload fails to decode;
     * the callback then receives a null orientation.
     */
    private fun handleNextCamera(camera: ControlMessageData.SwapCamera?) {
        val cameraOrientation = camera?.deviceCameraOrientation
        Timber.d("Next camera control message arrived: $cameraOrientation.")

        mqttSlaveCallback.onNextCamera(cameraOrientation)
    }

    private fun handleTakeSnapshot(subjectId: String) {
        Timber.d("Take snapshot message arrived. SubjectId: $subjectId")
        mqttSlaveCallback.onTakeSnapshot(subjectId)
    }

    private fun handleAudioThreshold(audioThreshold: Int) {
        Timber.d("Audio threshold control message arrived. Audio threshold: $audioThreshold")
        mqttSlaveCallback.onAudioThreshold(audioThreshold)
    }

    private fun handleTorch(torch: ControlMessageData.Torch) {
        Timber.d("Torch toggle control message arrived. Torch: $torch")
        // Brightness is kept within 0..100
        val value = torch.value.coerceIn(0.toByte(), 100.toByte())
        mqttSlaveCallback.onTorch(value)
    }

    private fun handleVideo(enable: Boolean, sender: String) {
        Timber.d("Video message arrived. Enable: $enable")
        mqttSlaveCallback.onVideo(enable, sender)
    }

    private fun handleWhiteNoise(whiteNoise: ControlMessageData.WhiteNoise) {
        // Only logs the decoded data; no callback is made for white noise.
        Timber.d("White noise control message arrived. $whiteNoise")
    }

    private fun publishStatus(subtype: StatusSubtype, data: Any?) {
        // The topic is built as statusTopic, then a slash, then the subtype's string form, so each
        // status kind has its own topic under the subject.
        val topic = "${statusTopic}/${subtype}"
        val message = mqttClone.createMessage(MessageType.STATUS, subtype.toString(), data)
        val json = mqttClone.encode(message)
        // If encoding fails, nothing is published and nothing is logged.
        if (json != null) {
            Timber.d("Publishing subject status message: $message to topic: $topic.")
            // The third argument is true for every status this class publishes.
            mqttClone.publish(topic, json, true)
        }
    }

    private fun handleControl(message: Message) {
        // The subject is matched against the enum, so null stands for an unknown subtype string,
        // while else catches recognised subtypes that have no branch here.
        when (val subtype = ControlSubtype.stringToEnum(message.subtype)) {
            ControlSubtype.MOTION_DETECTION_SETTINGS -> {
                val data = mqttClone.decode(message.data, ControlMessageData.MotionDetectionSettings::class.java)
                if (data != null) {
                    handleMotionDetection(data.enable)
                } else {
                    Timber.d("Motion detection settings data is null!")
                }
            }
            // Unlike the other branches, this one calls the handler even when decoding fails,
            // passing null.
            ControlSubtype.NEXT_CAMERA -> {
                val data = mqttClone.decode(message.data, ControlMessageData.SwapCamera::class.java)
                if (data != null) {
                    handleNextCamera(data)
                } else {
                    // The log text says "Kick" although this branch handles NEXT_CAMERA; searching
                    // the logs for this case means searching for that word.
                    Timber.d("Kick data is null!")
                    handleNextCamera(null)
                }
            }
            ControlSubtype.NOTIFICATIONS_SETTINGS -> {
                val data = mqttClone.decode(message.data, ControlMessageData.Notifications::class.java)
                if (data != null) {
                    handleNotifications(data)
                } else {
                    Timber.d("Notifications settings data is null!")
                }
            }
            ControlSubtype.WHITE_NOISE -> {
                val data = mqttClone.decode(message.data, ControlMessageData.WhiteNoise::class.java)
                if (data != null) {
                    handleWhiteNoise(data)
                } else {
                    Timber.d("White noise data is null!")
                }
            }
            ControlSubtype.AUDIO_THRESHOLD -> {
                val data = mqttClone.decode(message.data, ControlMessageData.AudioThreshold::class.java)
                if (data != null) {
                    handleAudioThreshold(data.audioThreshold)
                } else {
                    Timber.d("Audio threshold is null!")
                }
            }
            ControlSubtype.TORCH -> {
                val data = mqttClone.decode(message.data, ControlMessageData.Torch::class.java)
                if (data != null) {
                    handleTorch(data)
                } else {
                    Timber.d("Torch data is null!")
                }
            }
            ControlSubtype.VIDEO -> {
                val data = mqttClone.decode(message.data, ControlMessageData.Video::class.java)
                if (data != null) {
                    // Passes the message's sender, so the app knows which device asked for video.
                    handleVideo(data.enable, message.sender)
                } else {
                    Timber.d("Video data is null!")
                }
            }
            ControlSubtype.AUDIO -> {
                val data = mqttClone.decode(message.data, ControlMessageData.Audio::class.java)
                if (data != null) {
                    handleAudio(data.enable, message.sender)
                } else {
                    Timber.d("Audio data is null!")
                }
            }
            ControlSubtype.TAKE_SNAPSHOT -> {
                val data = mqttClone.decode(message.data, ControlMessageData.TakeSnapshot::class.java)
                if (data != null) {
                    handleTakeSnapshot(data.subjectId)
                } else {
                    Timber.d("Take snapshot data is null!")
                }
            }
            ControlSubtype.SPEAK_VIDEO -> {
                // SPEAK_VIDEO uses the same ControlMessageData.Video payload as VIDEO and differs
                // only in the callback it reaches.
                val data = mqttClone.decode(message.data, ControlMessageData.Video::class.java)
                if (data != null) {
                    handleSpeakVideo(data.enable, message.sender)
                } else {
                    Timber.d("Speak video data is null!")
                }
            }
            // Subtype string not recognized at all
            null -> {
                Timber.e("Unhandled control message ${message.subtype}")
            }
            else -> {
                Timber.d("Unhandled control message $subtype")
            }
        }
    }

    fun startMonitoring(subjectId: String, localDeviceId: String, mqttSlaveCallback: SlaveCallback) {
        Timber.d("Start slave monitoring of subjectId: $subjectId, localDeviceId: $localDeviceId")

        // The fields must be set before subscribe. The first access to allSubscribedTopics
        // evaluates the lazy topics, which read subjectId at that moment.
        this.subjectId = subjectId
        this.localDeviceId = localDeviceId
        this.mqttSlaveCallback = mqttSlaveCallback

        // The callback field is assigned before the listener is added, so a message that arrives
        // straight after the subscription finds the callback set.
        mqttClone.addCallback(slaveListener)
        mqttClone.subscribe(allSubscribedTopics)
    }

    fun stopMonitoring() {
        // The ids are reset, but allSubscribedTopics has already been computed, so unsubscribe
        // still uses the topics of the earlier subject.
        subjectId = ""
        localDeviceId = ""

        mqttClone.unsubscribe(allSubscribedTopics)
        // mqttSlaveCallback keeps its old value after this call, so a late onRtcMessageReceived
        // still reaches the previous callback.
        mqttClone.removeCallback(slaveListener)
    }

    suspend fun updateAudioLevel(audioLevel: Int) {
        Timber.d("Update audio level $audioLevel of subject ${subjectId}")
        // Each update method below logs the current subjectId, wraps its argument in the matching
        // StatusMessageData type where needed, and passes it to publishStatus.
        publishStatus(StatusSubtype.AUDIO_LEVEL, StatusMessageData.AudioLevel(audioLevel))
    }

    suspend fun updateAudioThreshold(audioThreshold: Int) {
        Timber.d("Update audio threshold $audioThreshold on subject ${subjectId}")
        publishStatus(StatusSubtype.AUDIO_THRESHOLD, StatusMessageData.AudioThreshold(audioThreshold))
    }

    suspend fun updateBattery(battery: StatusMessageData.Battery) {
        Timber.d("Update battery status: $battery on ${subjectId}")
        publishStatus(StatusSubtype.BATTERY, battery)
    }

    fun updateCurrentCamera(currentCameraId: String) {
        Timber.d("Update current camera Id=$currentCameraId of subject ${subjectId}")
        publishStatus(StatusSubtype.CURRENT_CAMERA_ID, StatusMessageData.Camera(currentCameraId))
    }

    suspend fun updateConnectivity(connectionState: ConnectivityState) {
        Timber.d("Update connectivity state $connectionState on subject ${subjectId}")
        publishStatus(StatusSubtype.CONNECTIVITY, StatusMessageData.Connectivity(connectionState))
    }

    suspend fun updateMotion(motionStatus: MotionState) {
        Timber.d("Update motion detection status: $motionStatus on ${subjectId}")
        // The timestamp is taken here, when the status is published, in milliseconds since the
        // Unix epoch. For example, a MotionState reported at 1,000,000 ms is sent with that time.
        publishStatus(StatusSubtype.MOTION, StatusMessageData.MotionData(motionStatus, System.currentTimeMillis()))
    }

    suspend fun updateMotionDetection(enable: Boolean) {
        Timber.d("Motion detection - update state $enable for subject ${subjectId}")
        publishStatus(StatusSubtype.MOTION_DETECTION_SETTINGS, StatusMessageData.MotionDetectionSettings(enable))
    }

    suspend fun updateNotifications(notifications: StatusMessageData.Notifications) {
        Timber.d("Update notifications settings $notifications of subject ${subjectId}")
        // Sends a StatusMessageData.Notifications. handleNotifications publishes to the same
        // subtype, but with the ControlMessageData type.
        publishStatus(StatusSubtype.NOTIFICATIONS_SETTINGS, notifications)
    }

    fun sendRtcMessage(toDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?) {
        // Delegates to the inherited publishRtcMessage with its arguments unchanged; no status
        // topic is involved.
        publishRtcMessage(toDeviceId, subtype, data)
    }

    suspend fun updateActiveState(activityState: ActiveState) {
        Timber.d("Update state $activityState on subject ${subjectId}")
        publishStatus(StatusSubtype.STATE, StatusMessageData.Active(activityState))
    }

    /**
     * Unlike handleTorch, this method does not clamp the value; the brightness is published as
     * given.
     */
    fun updateTorch(brightness: Byte) {
        Timber.d("Update torch brightness $brightness of subject ${subjectId}.")
        publishStatus(StatusSubtype.TORCH, StatusMessageData.Torch(brightness))
    }


    /**
     * Forwards every received RTC message to the SlaveCallback without filtering, so
     * mqttSlaveCallback must already be set.
     */
    override fun onRtcMessageReceived(fromDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?) {
        Timber.tag("rtc").d("Rtc message arrived. Sender: $fromDeviceId, subtype: $subtype, data: $data")
        mqttSlaveCallback.onRtcMessage(fromDeviceId, subtype, data)
    }
}
