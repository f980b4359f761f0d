/*
 * Splits one broker connection into three contracts. MqttClient holds the commands.
 * MqttClientCallback receives the outcome of each command, with a matching error type for each.
 * MqttClientListener carries what reaches the messenger: messages tagged with the broker user, and
 * state changes tagged as local or not. A command's Boolean only says the call was started, so its
 * result arrives later through the callback.
 */
package cz.talsator.monitoring.messenger.client

import cz.talsator.monitoring.messenger.models.ConnectError
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.DisconnectError
import cz.talsator.monitoring.messenger.models.LastWill
import cz.talsator.monitoring.messenger.models.PublishError
import cz.talsator.monitoring.messenger.models.SubscribeError
import cz.talsator.monitoring.messenger.models.UnsubscribeError
import java.net.InetSocketAddress

/**
 * One connection to one broker. The Boolean results tell whether the call was started.
 */
internal interface MqttClient {
    /**
     * subscribeTopics and will are nullable, so a connect may carry no topics to subscribe and no
     * last will.
     */
    fun connect(
        serverUri: String,
        user: String,
        password: String,
        willQos: Int,
        reset: Boolean,
        will: LastWill?,
        subscribeTopics: Set<String>?
    ): Boolean
    fun disconnect(): Boolean
    fun isConnected(): Boolean
    fun publish(topic: String, message: String, retained: Boolean): Boolean
    fun subscribe(topics: Set<String>): Boolean
    fun unsubscribe(topics: Set<String>): Boolean
    fun isServer(serverUri: String): Boolean
    fun getSubscribedTopics(): Set<String>
    fun getLastWill(): LastWill?
    fun reset()
}

/**
 * What the messenger hears from a client; user is the broker user the message came through.
 */
internal interface MqttClientListener {
    fun onSubscribedTopicsChanged(allSubscribedTopics: Set<String>)
    fun onMessageReceived(topic: String, message: String, user: String)
    fun onConnectionStateChanged(state: ConnectionState, isLocal: Boolean)
}

/**
 * Every outcome of the client's Paho calls.
 */
internal interface MqttClientCallback {
    fun onConnected(serverUri: String, reconnect: Boolean)
    fun onConnectError(error: ConnectError)
    fun onConnectionLost()
    fun onDisconnected(serverUri: String)
    fun onDisconnectError(error: DisconnectError)
    fun onMessageArrived(topic: String, message: String)
    fun onPublished(topic: String, message: String, retained: Boolean)
    fun onPublishError(error: PublishError)
    fun onSubscribed(topics: Set<String>)
    fun onSubscribeError(error: SubscribeError)
    fun onUnsubscribed(topics: Set<String>)
    fun onUnsubscribeError(error: UnsubscribeError)
}

internal object ServerUris {
    /**
     * For example 192.168.1.5:1883 gives "tcp://192.168.1.5:1883"; IPv6 hosts are bracketed.
     */
    fun from(address: InetSocketAddress): String {
        // hostString gives the literal or the name the address was made with, without a reverse
        // DNS lookup.
        val host = address.hostString
        return "tcp://${if (':' in host) "[$host]" else host}:${address.port}"
    }
}
