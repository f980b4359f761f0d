/*
 * Routes RTC signalling messages between devices over a messenger. processRtcMessage decodes an
 * incoming message by its subtype and hands it to the subclass through onRtcMessageReceived, while
 * publishRtcMessage encodes an outgoing one onto a per-device topic. Subclasses must assign
 * subjectId and localDeviceId before any topic property is read.
 */
package cz.talsator.monitoring.messenger.repositories.monitoring

import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MessageType
import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.messenger.MessengerRepository
import timber.log.Timber

abstract class BaseMqttMonitoring(private val mqttClone: MessengerRepository) {

    protected lateinit var subjectId: String
    protected lateinit var localDeviceId: String

    /**
     * Lazy values are fixed at first read, so later changes to subjectId or localDeviceId do not
     * alter them, and reading one before its id is set throws.
     */
    protected val statusTopic: String by lazy { "$subjectId/status" }
    protected val statusWildcardTopic: String by lazy { "$subjectId/status/#" }
    protected val rtcTopic: String by lazy { "$RTC_MESSAGE_DESTINATION/$localDeviceId" }


    protected fun processRtcMessage(message: Message) {
        Timber.tag(RTC_MESSAGE_DESTINATION).d("Rtc message $message arrived.")

        // A subtype that maps to no RtcSubtype leaves the message unhandled.
        RtcSubtype.stringToEnum(message.subtype)?.let { subtype ->
            when (subtype) {
                RtcSubtype.SDP -> {
                    // Missing SDP data still reaches the callback as null, but data that fails to
                    // decode only logs an error.
                    message.data?.let { data ->
                        mqttClone.decode(data, RtcMessageData.SessionDescription::class.java)
                            ?.let { sdpData ->
                                onRtcMessageReceived(message.sender, RtcSubtype.SDP, sdpData)
                                // Returning the decoded value keeps the let result non-null so the
                                // error branch below is skipped.
                                sdpData
                            }
                            ?: Timber.e("Session description data is null!")
                    } ?: onRtcMessageReceived(message.sender, RtcSubtype.SDP, null)
                }
                RtcSubtype.ADD_ICE, RtcSubtype.REMOVE_ICE -> {
                    mqttClone.decode(message.data, RtcMessageData.IceCandidates::class.java)
                        ?.let { iceData ->
                            onRtcMessageReceived(message.sender, subtype, iceData)
                            iceData
                        }
                        ?: Timber.e("Ice candidates data is null!")

                }
                RtcSubtype.BYE -> {
                    onRtcMessageReceived(message.sender, RtcSubtype.BYE, null)
                }
            }
        }
    }

    /**
     * Targets topic rtc/<toDeviceId>, e.g. "rtc/abc" for device abc; if encoding yields null
     * nothing is published.
     */
    protected fun publishRtcMessage(toDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?) {
        Timber.tag(RTC_MESSAGE_DESTINATION).d("Trying to publish $subtype to $toDeviceId. Data: $data.")

        val topic = "$RTC_MESSAGE_DESTINATION/$toDeviceId"
        val message = mqttClone.createMessage(MessageType.RTC, subtype.toString(), data)
        mqttClone.encode(message)?.let { messagePayload ->
            Timber.tag(RTC_MESSAGE_DESTINATION).d("Publishing rtc message: $message to topic: $topic.")
            mqttClone.publish(topic, messagePayload, false)
        }
    }

    /**
     * Called when an Rtc message arrives.
     */
    abstract fun onRtcMessageReceived(sender: String, subtype: RtcSubtype, data: RtcMessageData? = null)

    companion object {
        private const val RTC_MESSAGE_DESTINATION = "rtc"
    }
}
