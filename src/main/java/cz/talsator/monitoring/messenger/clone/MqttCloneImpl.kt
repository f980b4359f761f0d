/*
 * Adapts MQTT clients to the MessengerRepository interface. One main client reaches the configured
 * server, and local clients can be added for brokers on the local network. Every outgoing topic
 * gets the prefix baseTopic/groupId/, which connect or setGroupId builds, and the prefix is
 * stripped again when subscription changes are reported. All clients share one listener, so
 * messages from any broker pass the same filtering before reaching registered callbacks. connect
 * must run before publish or subscribe, because it sets the prefix and the device id that is used
 * to drop own messages and stamp new ones.
 */
package cz.talsator.monitoring.messenger.clone

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import cz.talsator.monitoring.messenger.models.DeviceDiscoverySubtype
import cz.talsator.monitoring.messenger.models.LastWill
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MessageType
import cz.talsator.monitoring.messenger.MessengerRepository
import cz.talsator.monitoring.messenger.MqttCallback
import cz.talsator.monitoring.messenger.SeenMessages
import cz.talsator.monitoring.messenger.client.MqttClient
import cz.talsator.monitoring.messenger.client.MqttClientImpl
import cz.talsator.monitoring.messenger.client.MqttClientListener
import cz.talsator.monitoring.messenger.client.ServerUris
import timber.log.Timber
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class MqttCloneImpl(
    private val gson: Gson,
    private val baseTopic: String
) : MessengerRepository {
    /**
     * Shared by all clients. A message it has already registered is not passed on again, and
     * disconnect clears the record.
     */
    private val seenMessages = SeenMessages(maxMessages = 20)
    private val callbacks = ArrayList<MqttCallback>()
    /**
     * Guards callbacks. Listeners copy the list under the lock and notify the copy outside it, so
     * a callback may add or remove callbacks while it is being notified.
     */
    private val lock = ReentrantLock(true)

    private var groupId: String = ""
    private var deviceId: String = ""
    /**
     * Stays empty until connect or setGroupId runs, so topics used before then carry no prefix.
     */
    private var topicPrefix: String = ""

    private val listener = object : MqttClientListener {
        override fun onSubscribedTopicsChanged(allSubscribedTopics: Set<String>) {
            Timber.d("All subscribed topics changed to: $allSubscribedTopics")
            // removePrefix leaves a topic unchanged when it lacks the current prefix. For example,
            // with prefix mon/g1/ the topic mon/g1/status becomes status.
            val topics = allSubscribedTopics.map {
                it.removePrefix(topicPrefix)
            }.toSet()
            lock.withLock { callbacks.toList() }.forEach {
                it.onTopicsChanged(topics)
            }
        }

        // The main client and every local client call this, so the same message may arrive once
        // per broker; the branches below decide which copy reaches the callbacks.
        override fun onMessageReceived(topic: String, message: String, user: String) {
            val msg = decode(message, Message::class.java)
            when {
                msg == null -> {
                    Timber.d("Cannot decode message: $user: $topic: $message")
                }
                // Checked before registering, so own messages never enter seenMessages.
                msg.sender == deviceId -> {
                    // Received own message - ignore
                    Timber.d("Received own message: $user: $topic: $msg")
                }
                seenMessages.register(msg, user) -> {
                    // Received a new message - notify callbacks
                    Timber.d("Received new message: $user: $topic: $msg")
                    lock.withLock { callbacks.toList() }.forEach {
                        it.onMessage(msg)
                    }
                }
                else -> {
                    // Received message which is registered already - ignore
                    Timber.d("Received copy of message: $user: $topic: $msg")
                }
            }
        }

        override fun onConnectionStateChanged(state: ConnectionState, isLocal: Boolean) {
            Timber.d("Connection state changed to $state (Local: $isLocal)")
            lock.withLock { callbacks.toList() }.forEach {
                it.onConnectionStateChanged(state, isLocal)
            }
        }
    }
    /**
     * Created with the shared listener when this object is built, but it connects only in connect.
     */
    private val mqttClient: MqttClient = MqttClientImpl(listener)
    /**
     * Insertion-ordered, so publish, subscribe and unsubscribe reach local brokers in the order
     * they were added.
     */
    private val localClients = LinkedHashSet<MqttClient>()

    override fun addCallback(callback: MqttCallback) {
        // Compares by identity, so an equal but distinct callback object is still added.
        if (callbacks.any { it === callback }) {
            Timber.d("Callback was already subscribed - return")
            return
        }
        Timber.d("Callback added")
        lock.withLock { callbacks.add(callback) }
    }

    override fun removeCallback(callback: MqttCallback) {
        lock.withLock {
            val removed = callbacks.removeIf { it === callback }
            Timber.d("Callback removed: $removed")
        }
    }

    override fun disconnect(): Boolean {
        // Cleared so that messages seen before a reconnect are accepted again afterwards.
        seenMessages.clear()
        localClients.forEach { it.disconnect() }
        // Only the main client's result is returned; the results from local clients are ignored.
        return mqttClient.disconnect()
    }

    override fun isConnected() = mqttClient.isConnected()

    override fun publish(topic: String, message: String, global: Boolean): Boolean {
        // Each local client gets the same prefixed topic before the main client does, and the
        // return value reflects only the main client.
        localClients.forEach { client ->
            client.publish(topicPrefix + topic, message, global)
        }
        return mqttClient.publish(topicPrefix + topic, message, global)
    }

    override fun subscribe(topics: Set<String>): Boolean {
        // replace topic with correct prefix
        val fullTopics = topics.map { topicPrefix + it }.toSet()
        // Local clients get the same full topics, so they mirror the main client's subscriptions.
        localClients.forEach { client ->
            client.subscribe(fullTopics)
        }
        return mqttClient.subscribe(fullTopics)
    }

    /**
     * Returns null instead of throwing when Gson cannot serialize source, so callers must handle a
     * missing result.
     */
    override fun encode(source: Any): String? {
        return try {
            gson.toJson(source)
        } catch (e: Exception) {
            Timber.e("MQTT Clone encode $source failed due to: $e")
            null
        }
    }

    override fun unsubscribe(topics: Set<String>): Boolean {
        // replace topic with correct prefix
        val fullTopics = topics.map { topicPrefix + it }.toSet()
        localClients.forEach { client ->
            client.unsubscribe(fullTopics)
        }
        return mqttClient.unsubscribe(fullTopics)
    }

    override fun removeLocalBroker(host: InetAddress) {
        // Local brokers are addressed on port 1883, the port LocalMqttBrokerImpl configures, so
        // this URI matches the one addLocalBroker builds.
        val address = InetSocketAddress(host, 1883)
        Timber.tag("PtP").d("MqttClone - removeLocalMqttBroker(): $address")
        val serverUri = ServerUris.from(address)
        Timber.tag("PtP").d("Server URI: $serverUri")
        // Only the first client whose server matches is disconnected and removed. wasRemoved is
        // null when no client matched.
        val wasRemoved = localClients.firstOrNull {
            it.isServer(serverUri)
        }?.also {
            Timber.tag("PtP").d("Local server found - removing.")
            it.disconnect()
        }?.let {
            localClients.remove(it)
        }
        if(wasRemoved == null)
            Timber.tag("PtP").e("Local server not found!")
    }

    override fun addLocalBroker(host: InetAddress) {
        val address = InetSocketAddress(host, 1883)
        Timber.tag("PtP").d("MqttClone - addLocalMqttBroker(): $address")
        // Uses the shared listener, so messages from this broker join the same stream as the main
        // client's.
        val client = MqttClientImpl(listener, local = true)
        // Named after the count before adding, so the first local client is local_0. After a
        // removal the count drops, so a name can repeat.
        val user = "local_${localClients.size}"
        val password = "123456"
        val serverUri = ServerUris.from(address)
        Timber.tag("PtP").d("Server URI: $serverUri, user: $user")
        // Copies the main client's current subscriptions and last will, so the local client starts
        // with the same topics and bye message. Topics subscribed later reach it through
        // subscribe.
        val subscribedTopics = mqttClient.getSubscribedTopics()
        Timber.tag("PtP").d("Subscribe to all topics: $subscribedTopics")
        val lastWill = mqttClient.getLastWill()
        Timber.tag("PtP").d("Last will: $lastWill")
        client.connect(
            serverUri = serverUri,
            user = user,
            password = password,
            willQos = 2,
            reset = true,
            will = lastWill,
            subscribeTopics = subscribedTopics
        )
        // Added whatever connect returns, because its result is not checked.
        localClients.add(client)
    }

    override fun connect(
        server: Server,
        deviceId: String,
        groupId: String,
        byeDevice: DeviceDiscoveryMessageData.Device?
    ): Boolean {
        val serverUri = if (server.sslPort != null) {
            "ssl://${server.hostname}:${server.sslPort}"
        } else {
            "tcp://${server.hostname}:${server.port}"
        }
        Timber.d("Connecting to $serverUri as ${server.user}")
        // Reset the previous connection, but only if it was created
        if (this.deviceId.isNotBlank())
            mqttClient.reset()

        this.groupId = groupId
        this.deviceId = deviceId
        // Example: baseTopic mon and groupId g1 give the prefix mon/g1/ and the will topic
        // mon/g1/deviceDiscovery.
        topicPrefix = "$baseTopic/$groupId/"
        val topic = topicPrefix + "deviceDiscovery"

        // Prepare last will message
        val lastWill = if (byeDevice != null) {
            // A BYE discovery message for byeDevice becomes the last will. With no byeDevice, or
            // if encoding fails, the client connects without a will.
            val message = createMessage(
                MessageType.DEVICE_DISCOVERY,
                DeviceDiscoverySubtype.BYE.toString(),
                byeDevice
            )
            val json = encode(message)
            if (json != null) {
                LastWill(topic, json)
            } else null
        } else null
        // subscribeTopics is null here, so topics arrive later through subscribe.
        return mqttClient.connect(
            serverUri = serverUri,
            user = server.user,
            password = server.password,
            willQos = 1,
            reset = false,
            will = lastWill,
            subscribeTopics = null
        )
    }

    override fun setGroupId(groupId: String) {
        Timber.d("Group ID updated to $groupId")
        this.groupId = groupId
        // Only later calls use the new prefix; topics already subscribed keep the old prefix and
        // are not resubscribed here.
        topicPrefix = "$baseTopic/$groupId/"
    }

    /**
     * A String is parsed as JSON. A LinkedTreeMap, which Gson produces for nested objects read
     * into an untyped field such as Message.data, is turned back into a JSON tree and read as
     * clazz. Any other input, including null, and any parse error give null.
     */
    override fun <T> decode(source: Any?, clazz: Class<T>): T? = try {
        when (source) {
            is String -> gson.fromJson(source, clazz)
            is LinkedTreeMap<*, *> -> {
                val json = gson.toJsonTree(source).asJsonObject
                gson.fromJson(json, clazz)
            }
            else -> null
        }
    } catch (e: Exception) {
        Timber.e("MQTT Clone decode $source failed due to: $e")
        null
    }

    /**
     * sender is the id from the last connect, so messages created before connect carry an empty
     * sender. timestamp is wall-clock milliseconds.
     */
    override fun createMessage(type: MessageType, subtype: String, data: Any?): Message {
        return Message(
            sender = deviceId,
            type = type.toString(),
            subtype = subtype,
            data = data,
            timestamp = System.currentTimeMillis()
        )
    }

    companion object
}
