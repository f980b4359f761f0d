/*
 * Logs the embedded broker's connect, disconnect, subscription and publish events under the
 * PtP-Broker tag, and is handed to the broker when it starts. Publish payloads are copied out of
 * their buffer and trimmed of trailing zero bytes before being logged as text.
 */
package cz.talsator.monitoring.messenger.local

import io.moquette.interception.AbstractInterceptHandler
import io.netty.buffer.ByteBufUtil
import io.moquette.interception.messages.InterceptConnectMessage
import io.moquette.interception.messages.InterceptConnectionLostMessage
import io.moquette.interception.messages.InterceptDisconnectMessage
import io.moquette.interception.messages.InterceptPublishMessage
import io.moquette.interception.messages.InterceptSubscribeMessage
import io.moquette.interception.messages.InterceptUnsubscribeMessage
import timber.log.Timber

internal class LogInterceptHandler: AbstractInterceptHandler() {
    override fun onPublish(msg: InterceptPublishMessage) {
        // Moquette's payload is a direct buffer, which has no backing array: copy its bytes
        val array = ByteBufUtil.getBytes(msg.payload)
        // Strip trailing zero bytes from the payload
        var content: List<Byte> = emptyList()
        // Scans from the end for the last non-zero byte and keeps everything up to it. For
        // example, a 6-byte payload whose last two bytes are zero keeps 4 bytes. An empty or
        // all-zero payload leaves content empty and logs an empty string.
        for(i in array.indices.reversed()) {
            if(array[i] != 0.toByte()) {
                content = array.take(i + 1)
                break
            }
        }
        // Decoded with the platform default charset; zero bytes inside the payload are kept.
        val messageCharSequence = String(content.toByteArray())
        Timber.tag("PtP-Broker").d("onPublish(): ${msg.clientID}, ${msg.topicName}, $messageCharSequence")
    }

    override fun onSubscribe(msg: InterceptSubscribeMessage) {
        Timber.tag("PtP-Broker").d("onSubscribe(): ${msg.clientID}, ${msg.topicFilter}")
    }

    override fun onUnsubscribe(msg: InterceptUnsubscribeMessage) {
        Timber.tag("PtP-Broker").d("onUnsubscribe(): ${msg.clientID}, ${msg.topicFilter}")
    }

    /**
     * Fixed id under which the broker registers this handler.
     */
    override fun getID(): String {
        return "LogInterceptHandler"
    }

    override fun onConnect(msg: InterceptConnectMessage) {
        Timber.tag("PtP-Broker").d("onConnect(): ${msg.clientID} connected")
    }

    override fun onDisconnect(msg: InterceptDisconnectMessage) {
        Timber.tag("PtP-Broker").d("onDisconnect(): ${msg.clientID} disconnected")
    }

    override fun onConnectionLost(msg: InterceptConnectionLostMessage) {
        Timber.tag("PtP-Broker").d("onConnectionLost(): ${msg.clientID} lost")
    }
}
