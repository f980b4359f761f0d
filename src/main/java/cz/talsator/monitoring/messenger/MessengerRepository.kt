/*
 * Declares the messenger contract. Listeners are added as MqttCallback, a connection is opened for
 * a server, device and group, and topics are then published, subscribed and unsubscribed. encode,
 * decode and createMessage build and read the payloads. MqttPairingSide calls setGroupId, then
 * addCallback, then subscribe, so its topics resolve under the group it has just set.
 */
package cz.talsator.monitoring.messenger

import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MessageType
import java.net.InetAddress

/**
 * The MQTT messenger (MqttCloneImpl): one cloud broker plus any local brokers, topics relative to
 * <base_topic>/<groupId>/.
 */
interface MessengerRepository {
    fun addCallback(callback: MqttCallback)
    fun removeCallback(callback: MqttCallback)
    fun connect(server: Server, deviceId: String, groupId: String, byeDevice: DeviceDiscoveryMessageData.Device?): Boolean
    fun disconnect(): Boolean
    fun isConnected(): Boolean
    fun publish(topic: String, message: String, global: Boolean): Boolean
    fun subscribe(topics: Set<String>): Boolean
    fun unsubscribe(topics: Set<String>): Boolean
    fun encode(source: Any): String?
    fun <T> decode(source: Any?, clazz: Class<T>): T?
    fun createMessage(type: MessageType, subtype: String, data: Any?): Message
    fun setGroupId(groupId: String)
    /**
     * Local brokers are added and removed by address, on top of the server given to connect.
     */
    fun addLocalBroker(host: InetAddress)
    fun removeLocalBroker(host: InetAddress)
}

/**
 * Listener of the messenger; topics are given without the group prefix.
 */
interface MqttCallback {
    fun onTopicsChanged(topics: Set<String>)
    fun onMessage(message: Message)
    fun onConnectionStateChanged(state: ConnectionState, isLocal: Boolean)
}
