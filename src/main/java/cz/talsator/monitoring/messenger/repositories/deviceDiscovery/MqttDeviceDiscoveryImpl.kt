/*
 * Runs device discovery over an MQTT messenger: start subscribes to the discovery and
 * call-to-monitor topics and registers a listener, and stop undoes both. Incoming messages pass
 * through handleMessage, which routes them by type and subtype to handlers that decode the payload
 * and pass the result to the registered callback. Outgoing messages are built with createMessage,
 * encoded and published. The shared state is localDevice and callback, both set by start; until
 * then ping and pong only log a warning, and incoming messages reach no callback.
 */
package cz.talsator.monitoring.messenger.repositories.deviceDiscovery

import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import cz.talsator.monitoring.messenger.models.DeviceDiscoverySubtype
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MessageType
import cz.talsator.monitoring.messenger.MessengerRepository
import cz.talsator.monitoring.messenger.MqttCallback
import timber.log.Timber

/**
 * coreVersion is never read locally; it is only sent as the last field of every ping and pong
 * payload.
 */
class MqttDeviceDiscoveryImpl(
    private val mqttClient: MessengerRepository,
    private val coreVersion: String
) : DeviceDiscovery {

    companion object {
        private const val TOPIC_DEVICE_DISCOVERY = "deviceDiscovery"
        private const val TOPIC_CONTROL_CALL_TO_MONITOR = "control/callToMonitor"

        /**
         * The same set is passed to subscribe in start and to unsubscribe in stop, so the two stay
         * matched.
         */
        private val topics = setOf(
            TOPIC_DEVICE_DISCOVERY,
            TOPIC_CONTROL_CALL_TO_MONITOR
        )
    }

    /**
     * Null until start and not cleared by stop. ping and sendPong overwrite its role and
     * subjectIds, and these stored values are what automatic pong replies advertise.
     */
    private var localDevice: DiscoveryDevice? = null
    /**
     * Cleared by stop. Every handler calls it with a safe call, so a message handled while it is
     * null is only logged.
     */
    private var callback: MqttDeviceDiscoveryCallback? = null

    /**
     * Kept in a field so the same instance given to addCallback can later be passed to
     * removeCallback. Connection and topic changes are ignored here.
     */
    private val messageListener = object : MqttCallback {
        override fun onMessage(message: Message) {
            handleMessage(message)
        }

        override fun onConnectionStateChanged(state: ConnectionState, isLocal: Boolean) {}

        override fun onTopicsChanged(topics: Set<String>) {}
    }

    /**
     * Drops echoes of this device's own publications by comparing the sender with the local device
     * id. Before start, localDevice is null and the comparison is against null.
     */
    private fun handleMessage(message: Message) {
        if (message.sender == localDevice?.deviceId) {
            // Ignore own messages
            return
        }

        // Messages whose type is neither DEVICE_DISCOVERY nor CONTROL, including unparsable types,
        // match neither branch and are dropped without a log.
        val messageType = MessageType.stringToEnum(message.type)
        if (messageType == MessageType.DEVICE_DISCOVERY) {
            Timber.d("Discovery MQTT: Handle message $message")
            // Only PING, PONG, BYE, KICK and SNAPSHOT reach a handler. The monitoring responses
            // and DEVICE_UPDATED are only logged, and other known subtypes such as CALL_TO_MONITOR
            // fall into the silent else branch.
            when (DeviceDiscoverySubtype.stringToEnum(message.subtype)) {
                DeviceDiscoverySubtype.PING -> {
                    Timber.d("Discovery MQTT: Ping message from ${message.sender} arrived.")
                    handlePing(message)
                }
                DeviceDiscoverySubtype.PONG -> {
                    Timber.d("Discovery MQTT: Pong message from ${message.sender} with ${message.data}.")
                    handlePong(message)
                }
                DeviceDiscoverySubtype.BYE -> {
                    Timber.d("Discovery MQTT: Bye message from ${message.sender} arrived.")
                    handleBye(message)
                }
                DeviceDiscoverySubtype.MONITORING_ACCEPTED,
                DeviceDiscoverySubtype.MONITORING_REJECTED -> {
                    Timber.d("Discovery MQTT: Monitoring response message from ${message.sender} arrived.")
                }
                DeviceDiscoverySubtype.KICK -> {
                    Timber.d("Discovery MQTT: Device kick message from ${message.sender} arrived.")
                    handleKick(message)
                }
                DeviceDiscoverySubtype.DEVICE_UPDATED -> {
                    Timber.d("Discovery MQTT: Device updated message from ${message.sender} arrived.")
                }

                DeviceDiscoverySubtype.SNAPSHOT -> {
                    Timber.d("Discovery MQTT: New snapshot arrived from ${message.sender} arrived.")
                    handleSnapshot(message)
                }
                null -> {
                    Timber.w("Discovery MQTT: Unhandled DD subtype ${message.subtype}")
                }
                else -> {}
            }
        } else if (messageType == MessageType.CONTROL) {
            // Control messages are parsed with the same subtype enum, and only CALL_TO_MONITOR is
            // acted on.
            when (DeviceDiscoverySubtype.stringToEnum(message.subtype)) {
                DeviceDiscoverySubtype.CALL_TO_MONITOR -> {
                    Timber.d("Discovery MQTT: CallToMonitor message from ${message.sender} arrived.")
                    handleCallToMonitor(message)
                }
                null -> {
                    Timber.w("Discovery MQTT: Unhandled control subtype ${message.subtype}")
                }

                else -> {
                    Timber.w("Discovery MQTT: Wrong control subtype ${message.subtype}")
                }
            }
        }
    }

    /**
     * Builds a DiscoveryDevice whose id is the message sender and whose timestamp is the local
     * receive time. It passes null in the eighth position and takes the other fields from the
     * decoded payload.
     */
    private fun handleBye(message: Message) {
        val data = mqttClient.decode(message.data, DeviceDiscoveryMessageData.Device::class.java)
        if (data != null) {
            val device = DiscoveryDevice(
                message.sender,
                data.version,
                data.platform,
                data.role,
                data.subjectIds.toSet(),
                data.deviceName,
                System.currentTimeMillis(),
                null,
                data.appState
            )
            // The safe call returns Unit when a callback exists, so this warning is logged only
            // when callback is null. The same text is also logged for a decode failure, so one log
            // line covers both cases.
            callback?.onDeviceBye(device) ?: Timber.w("Discovery MQTT: Bye data are null")
        } else {
            Timber.w("Discovery MQTT: Bye data are null")
        }
    }

    /**
     * Forwards only the decoded subjectId and deviceId. A missing callback and a failed decode log
     * the same warning.
     */
    private fun handleCallToMonitor(message: Message) {
        val callToMonitor =
            mqttClient.decode(message.data, DeviceDiscoveryMessageData.CallToMonitor::class.java)
        if (callToMonitor != null) {
            callback?.onCallToMonitor(
                callToMonitor.subjectId,
                callToMonitor.deviceId
            ) ?: Timber.w(
                "Discovery MQTT: CallToMonitor data are null."
            )
        } else {
            Timber.w("Discovery MQTT: CallToMonitor data are null.")
        }
    }

    /**
     * The decoded deviceId names the device being kicked. This handler does not compare it with
     * the local id and leaves that choice to the callback.
     */
    private fun handleKick(message: Message) {
        val kick = mqttClient.decode(message.data, DeviceDiscoveryMessageData.Kick::class.java)
        if (kick != null) {
            callback?.onKick(kick.deviceId) ?: Timber.w(
                "Discovery MQTT: Wrong kick data"
            )
        } else {
            Timber.w("Discovery MQTT: Wrong kick data")
        }
    }

    /**
     * The pong reply is sent before the decode result is checked, so even an undecodable ping gets
     * a pong, provided localDevice is set. A valid ping is reported through onDeviceDiscovered,
     * just like a pong.
     */
    private fun handlePing(message: Message) {
        val data = mqttClient.decode(message.data, DeviceDiscoveryMessageData.Device::class.java)
        replyWithLocalPong()
        if (data != null) {
            val device = DiscoveryDevice(
                message.sender,
                data.version,
                data.platform,
                data.role,
                data.subjectIds.toSet(),
                data.deviceName,
                System.currentTimeMillis(),
                null,
                data.appState
            )
            callback?.onDeviceDiscovered(device) ?: Timber.w("Discovery MQTT: Ping data are null.")
        } else {
            Timber.w("Discovery MQTT: Ping data are null.")
        }
    }

    /**
     * Unlike handlePing, this sends no reply, so a ping and pong exchange ends after one round.
     */
    private fun handlePong(message: Message) {
        val data = mqttClient.decode(message.data, DeviceDiscoveryMessageData.Device::class.java)
        if (data != null) {
            val device = DiscoveryDevice(
                message.sender,
                data.version,
                data.platform,
                data.role,
                data.subjectIds.toSet(),
                data.deviceName,
                System.currentTimeMillis(),
                null,
                data.appState
            )
            callback?.onDeviceDiscovered(device) ?: Timber.w("Discovery MQTT: Pong data are null")
        } else {
            Timber.w("Discovery MQTT: Pong data are null")
        }
    }

    /**
     * Only the subjectId from the snapshot payload reaches the callback.
     */
    private fun handleSnapshot(message: Message) {
        val snapshotData =
            mqttClient.decode(message.data, DeviceDiscoveryMessageData.SnapshotData::class.java)
        if (snapshotData != null) {
            callback?.onSnapshot(snapshotData.subjectId)
                ?: Timber.w("Discovery MQTT: Snapshot data are null.")
        } else {
            Timber.w("Discovery MQTT: Snapshot data are null.")
        }
    }

    /**
     * Every discovery-type message goes to TOPIC_DEVICE_DISCOVERY. If encode returns null, nothing
     * is published and nothing is logged.
     */
    private fun publish(subtype: DeviceDiscoverySubtype, data: Any?) {
        val message = mqttClient.createMessage(
            type = MessageType.DEVICE_DISCOVERY,
            subtype = subtype.toString(),
            data = data
        )
        val encodedMessage = mqttClient.encode(message)
        if (encodedMessage != null) {
            Timber.d("Discovery MQTT: Publish device discovery message $encodedMessage")
            mqttClient.publish(
                TOPIC_DEVICE_DISCOVERY,
                encodedMessage,
                false
            )
        }
    }

    /**
     * Re-sends the role and subjectIds already stored on localDevice, so sendPong reassigns them
     * to copies of themselves and they keep their values.
     */
    private fun replyWithLocalPong() {
        localDevice?.let { device ->
            sendPong(device.role, device.subjectIds)
        } ?: Timber.w("Discovery MQTT: Unable to send pong - no local device assigned!")
    }

    /**
     * Unlike publish, this builds a CONTROL-type message and sends it to the call-to-monitor
     * topic. Receivers route it through the CONTROL branch of handleMessage.
     */
    override fun callToMonitor(subjectId: String, peerDeviceId: String) {
        Timber.d("Discovery MQTT: CallToMonitor to subjectId $subjectId peer deviceId $peerDeviceId")
        val message = mqttClient.createMessage(
            type = MessageType.CONTROL,
            subtype = DeviceDiscoverySubtype.CALL_TO_MONITOR.toString(),
            data = DeviceDiscoveryMessageData.CallToMonitor(
                subjectId = subjectId,
                deviceId = peerDeviceId
            )
        )
        Timber.d("Discovery MQTT: CallToMonitor message topic $TOPIC_CONTROL_CALL_TO_MONITOR")
        Timber.d("Discovery MQTT: CallToMonitor message $message")
        mqttClient.encode(message)?.let {
            Timber.d("Discovery MQTT: Publishing encoded callToMonitor control message $it topic $TOPIC_CONTROL_CALL_TO_MONITOR")
            mqttClient.publish(TOPIC_CONTROL_CALL_TO_MONITOR, it, false)
        } ?: Timber.d("Discovery MQTT: Encode callToMonitor message error.")
    }

    /**
     * The acceptance carries no payload. The rejection sends its reason as the message data.
     */
    override fun acceptCallToMonitor() {
        Timber.d("Discovery MQTT: Accept callToMonitor")
        publish(DeviceDiscoverySubtype.MONITORING_ACCEPTED, data = null)
    }

    override fun rejectCallToMonitor(reason: DeviceDiscoveryMessageData.RejectionReason) {
        Timber.d("Discovery MQTT: Reject callToMonitor with reason $reason")
        publish(DeviceDiscoverySubtype.MONITORING_REJECTED, reason)
    }

    /**
     * Broadcast on the shared discovery topic, where the target is identified only by the deviceId
     * in the payload.
     */
    override fun kick(deviceId: String) {
        Timber.d("Discovery MQTT: Kicking slave deviceId: $deviceId")
        publish(DeviceDiscoverySubtype.KICK, DeviceDiscoveryMessageData.Kick(deviceId))
    }

    /**
     * The new role and subjectIds are stored on localDevice before publishing, so later automatic
     * pongs advertise the same values. For example, ping(MASTER, {"a"}) followed by a received
     * ping sends a pong with MASTER and {"a"}, assuming DeviceRole has a MASTER value.
     */
    override fun ping(role: DeviceRole, subjectIds: Set<String>) {
        localDevice?.let { device ->
            Timber.d("Discovery MQTT: Send ping")
            device.role = role
            device.subjectIds = subjectIds.toSet()
            val data = DeviceDiscoveryMessageData.Device(
                device.version,
                device.platform,
                role,
                subjectIds.toSet(),
                coreVersion
            )
            publish(DeviceDiscoverySubtype.PING, data)
        } ?: Timber.w("Discovery MQTT: Unable to send ping - no local device assigned")
    }

    /**
     * Public but not part of the interface. Like ping, it overwrites the stored role and
     * subjectIds before publishing.
     */
    fun sendPong(role: DeviceRole, subjectIds: Set<String>) {
        localDevice?.let { device ->
            Timber.d("Discovery MQTT: Send pong")
            device.role = role
            device.subjectIds = subjectIds.toSet()
            val data = DeviceDiscoveryMessageData.Device(
                device.version,
                device.platform,
                device.role,
                device.subjectIds,
                coreVersion
            )
            publish(DeviceDiscoverySubtype.PONG, data)
        } ?: Timber.w("Discovery MQTT: Unable to send pong - no local device assigned!")
    }

    /**
     * localDevice is left as it is, so ping and sendPong still publish after stop. Incoming
     * messages no longer reach this instance once the listener is removed.
     */
    override fun stop() {
        mqttClient.unsubscribe(topics)
        mqttClient.removeCallback(messageListener)
        callback = null
    }

    /**
     * The callback and localDevice are assigned before subscribing and adding the listener, so a
     * message delivered right after registration finds both set.
     */
    override fun start(localDevice: DiscoveryDevice, mqttDeviceDiscoveryCallback: MqttDeviceDiscoveryCallback) {
        Timber.d("Discovery MQTT: Start MQTT device discovery")
        this.callback = mqttDeviceDiscoveryCallback
        this.localDevice = localDevice
        mqttClient.subscribe(topics)
        mqttClient.addCallback(messageListener)
    }

    /**
     * Goes through ping, so UNDEFINED and an empty subject set are also stored on localDevice and
     * are advertised in later pongs.
     */
    override fun resetRole() {
        ping(DeviceRole.UNDEFINED, emptySet())
    }
}
