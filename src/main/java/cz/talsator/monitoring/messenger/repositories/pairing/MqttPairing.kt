/*
 * Runs the MQTT half of pairing between two devices in one group. Each side subscribes to the
 * pairing topics and hands incoming messages to its subclass on the main thread. The consumer
 * publishes REQUEST, and the producer reports it and publishes RESPONSE with the user's decision.
 * An accepting RESPONSE makes the consumer publish RESPONSE_ACK and report success, and that ack
 * makes the producer report acceptance. stop unsubscribes and clears the callback, so messages
 * posted later reach no callback.
 */
package cz.talsator.monitoring.messenger.repositories.pairing

import android.os.Handler
import android.os.Looper
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.models.Platform
import cz.talsator.monitoring.messenger.MessengerRepository
import cz.talsator.monitoring.messenger.MqttCallback
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.PairingRequestData
import cz.talsator.monitoring.messenger.models.PairingResponseData
import cz.talsator.monitoring.messenger.models.PairingSubtype
import timber.log.Timber

/**
 * One main-thread Handler shared by both sides, created on first use.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Listens on the group's pairing topic between start and stop.
 */
abstract class MqttPairingSide(private val mqttClone: MessengerRepository) : BaseMqttPairing(mqttClone) {
    private val listener = object : MqttCallback {
        override fun onTopicsChanged(topics: Set<String>) {}
        override fun onConnectionStateChanged(state: ConnectionState, isLocal: Boolean) {}
        override fun onMessage(message: Message) {
            Timber.d("Pairing message: $message")
            // Posting moves each message onto the main thread. So onPairingMessage, and the
            // callbacks it calls, run there after this method returns.
            mainHandler.post { onPairingMessage(message) }
        }
    }

    protected abstract fun onPairingMessage(message: Message)

    /**
     * The listener is added before subscribing, so a message delivered right after the
     * subscription is active still reaches it.
     */
    protected fun start(groupId: String, deviceInfo: ExtendedDeviceInfo) {
        extendedDeviceInfo = deviceInfo
        mqttClone.setGroupId(groupId)
        mqttClone.addCallback(listener)
        mqttClone.subscribe(topics)
    }

    open fun stop() {
        mqttClone.unsubscribe(topics)
        mqttClone.removeCallback(listener)
    }
}

/**
 * The side that made the code: reports a request, answers it with the user's decision, and
 * reports the pairing accepted once the other side acknowledges the acceptance.
 */
class MqttPairingProducer(private val mqttClone: MessengerRepository, private val version: String) :
    MqttPairingSide(mqttClone) {
    private var callback: ProducerCallback? = null

    override fun onPairingMessage(message: Message) {
        if (isPairingRequest(message)) {
            mqttClone.decode(message.data, PairingRequestData::class.java)?.let {
                callback?.onPairingRequested(message.sender, it.deviceName)
            }
        } else if (isPairingAck(message)) {
            callback?.onPairingAccepted()
        }
    }

    fun start(groupId: String, deviceInfo: ExtendedDeviceInfo, callback: ProducerCallback) {
        this.callback = callback
        start(groupId, deviceInfo)
    }

    /**
     * Reads extendedDeviceInfo, which start sets, so start must come first. A false value sends a
     * declining response.
     */
    fun respond(accepted: Boolean) = publishPairingMessage(
        PairingSubtype.RESPONSE,
        PairingResponseData(extendedDeviceInfo.deviceInfo.name, accepted, version, Platform.ANDROID)
    )

    override fun stop() {
        super.stop()
        callback = null
    }
}

/**
 * The side that entered the code: sends the request and, on an accepting response, the
 * acknowledgement.
 */
class MqttPairingConsumer(private val mqttClone: MessengerRepository, private val version: String) :
    MqttPairingSide(mqttClone) {
    private var callback: ConsumerCallback? = null

    override fun onPairingMessage(message: Message) {
        if (!isPairingResponse(message)) return
        val response = mqttClone.decode(message.data, PairingResponseData::class.java)
        when {
            // A response that does not decode is reported as an error, not as a decline.
            response == null -> callback?.onError()
            response.accepted -> {
                // The acknowledgement goes out before onAccept. It is what makes the producer
                // report onPairingAccepted.
                publishPairingMessage(PairingSubtype.RESPONSE_ACK)
                callback?.onAccept()
            }
            else -> callback?.onDecline()
        }
    }

    fun start(groupId: String, deviceInfo: ExtendedDeviceInfo, callback: ConsumerCallback) {
        this.callback = callback
        start(groupId, deviceInfo)
        // The listener stays registered until stop, even here. The error is posted, so it reaches
        // the callback on the main thread after start returns, and no request goes out.
        if (!mqttClone.isConnected()) {
            mainHandler.post { callback.onError() }
            return
        }
        publishPairingMessage(
            PairingSubtype.REQUEST,
            PairingRequestData(deviceInfo.deviceInfo.name, version, Platform.ANDROID)
        )
    }

    override fun stop() {
        super.stop()
        callback = null
    }
}
