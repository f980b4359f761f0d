/*
 * Publishes pairing messages on the shared pairing topic and classifies incoming messages as
 * pairing request, response or acknowledgement. publishPairingMessage builds a PAIRING message
 * with the given subtype and optional payload, encodes it and publishes it, while the companion
 * checks compare the parsed type and subtype of a received message.
 */
package cz.talsator.monitoring.messenger.repositories.pairing

import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MessageType
import cz.talsator.monitoring.messenger.models.PairingSubtype
import cz.talsator.monitoring.messenger.MessengerRepository

abstract class BaseMqttPairing(private val mqttClone: MessengerRepository) {

    protected lateinit var extendedDeviceInfo: ExtendedDeviceInfo


    protected fun publishPairingMessage(pairingSubtype: PairingSubtype, payload: Any? = null) {
        val message = mqttClone.createMessage(MessageType.PAIRING, pairingSubtype.toString(), payload)
        // Nothing is sent when encoding returns null.
        mqttClone.encode(message)?.let { processedMessage ->
            mqttClone.publish(PAIRING_DESTINATION, processedMessage, false)
        }
    }

    companion object {
        private const val PAIRING_DESTINATION = "pairing"

        val topics = setOf(PAIRING_DESTINATION)

        /**
         * Each check needs both the type and the subtype to match, so an unparsable value fails
         * it.
         */
        fun isPairingRequest(message: Message) =
            MessageType.stringToEnum(message.type) == MessageType.PAIRING &&
                PairingSubtype.stringToEnum(message.subtype) == PairingSubtype.REQUEST

        fun isPairingResponse(message: Message) =
            MessageType.stringToEnum(message.type) == MessageType.PAIRING &&
                    PairingSubtype.stringToEnum(message.subtype) == PairingSubtype.RESPONSE

        fun isPairingAck(message: Message) =
            MessageType.stringToEnum(message.type) == MessageType.PAIRING &&
                PairingSubtype.stringToEnum(message.subtype) == PairingSubtype.RESPONSE_ACK
    }
}
