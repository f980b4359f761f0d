/*
 * Wraps a Paho MqttAsyncClient so the app's listener gets connection state, topic set and message
 * events, and each connect uses fresh options and a freshly built client. connect records the
 * topics and last will, closes any earlier client, builds a new one with MqttCallbacks attached
 * and starts the connect. Paho's connectComplete then reaches the inner callback object, which
 * reports CONNECTED and subscribes every remembered topic again. Each operation returns true only
 * if Paho accepted the request; the outcome arrives later through the action listeners, which map
 * failures to the models' error enums. disconnect, publish, subscribe and unsubscribe use
 * mqttAsyncClient directly, so they throw UninitializedPropertyAccessException until connect has
 * run once.
 */
package cz.talsator.monitoring.messenger.client

import cz.talsator.monitoring.messenger.models.ConnectError
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.DisconnectError
import cz.talsator.monitoring.messenger.models.LastWill
import cz.talsator.monitoring.messenger.models.PublishError
import cz.talsator.monitoring.messenger.models.SubscribeError
import cz.talsator.monitoring.messenger.models.UnsubscribeError

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

import timber.log.Timber

/**
 * MQTT client, which abstracts away the Paho dependency, especially the connect options.
 */
internal class MqttClientImpl(private val listener: MqttClientListener, private val local: Boolean = false) :
    MqttClient {

    /**
     * One instance is attached to every client that connect builds; closeClient detaches it from
     * the replaced client, so events of that client no longer reach the listener.
     */
    private val mqttCallbacks = MqttCallbacks()
    /**
     * Assigned only in connect; isConnected and isServer check isInitialized first, while the
     * other operations do not.
     */
    private lateinit var mqttAsyncClient: MqttAsyncClient
    /**
     * Set only by a connect with a non-blank user, so a later connect with a blank user keeps the
     * earlier name; it is used in log lines and passed with every received message.
     */
    private var userName: String = ""

    private var qos: Int = QOS

    /**
     * Topics asked for, kept to subscribe them again on every (re)connect, since the session is
     * clean.
     */
    private val subscribedTopics = LinkedHashSet<String>()
    /**
     * Recorded by connect, returned by getLastWill and cleared by reset; only the will written
     * into the connect options reaches the broker.
     */
    private var lastWill: LastWill? = null

    // The disconnect last started by disconnect(), which closeClient lets end.
    private var disconnectToken: IMqttToken? = null

    /**
     * Turns the outcomes of the Paho calls into the listener's connection, topic and message events.
     */
    private val callback = object : MqttClientCallback {
        // Runs for the first connect and for every automatic reconnect. The copy gives the request
        // a snapshot, so later changes to subscribedTopics do not alter what Paho receives or what
        // onSubscribed reports.
        override fun onConnected(serverUri: String, reconnect: Boolean) {
            listener.onConnectionStateChanged(ConnectionState.CONNECTED, local)
            if (subscribedTopics.isNotEmpty()) subscribe(subscribedTopics.toSet())
        }
        // A failed connect is reported only as DISCONNECTED; the error value itself is not passed
        // on.
        override fun onConnectError(error: ConnectError) =
            listener.onConnectionStateChanged(ConnectionState.DISCONNECTED, local)
        // Automatic reconnect follows
        override fun onConnectionLost() = listener.onConnectionStateChanged(ConnectionState.CONNECTING, local)
        override fun onDisconnected(serverUri: String) =
            listener.onConnectionStateChanged(ConnectionState.DISCONNECTED, local)
        override fun onDisconnectError(error: DisconnectError) = Timber.w("$userName: disconnect failed: $error")
        override fun onMessageArrived(topic: String, message: String) = listener.onMessageReceived(topic, message, userName)
        override fun onPublished(topic: String, message: String, retained: Boolean) {}
        override fun onPublishError(error: PublishError) = Timber.w("$userName: publish failed: $error")
        // Reports the whole remembered set, not just the topics of this request; onUnsubscribed
        // below does the same.
        override fun onSubscribed(topics: Set<String>) = listener.onSubscribedTopicsChanged(subscribedTopics.toSet())
        override fun onSubscribeError(error: SubscribeError) = Timber.w("$userName: subscribe failed: $error")
        override fun onUnsubscribed(topics: Set<String>) = listener.onSubscribedTopicsChanged(subscribedTopics.toSet())
        override fun onUnsubscribeError(error: UnsubscribeError) = Timber.w("$userName: unsubscribe failed: $error")
    }

    /**
     * Returns false before the first connect instead of throwing.
     */
    override fun isConnected() = ::mqttAsyncClient.isInitialized && mqttAsyncClient.isConnected

    /**
     * Compares the given string with the client's URI exactly.
     */
    override fun isServer(serverUri: String) = ::mqttAsyncClient.isInitialized && mqttAsyncClient.serverURI == serverUri

    override fun getSubscribedTopics(): Set<String> = subscribedTopics.toSet()

    override fun getLastWill() = lastWill

    /**
     * Disconnects and forgets the topics and the last will.
     */
    override fun reset() {
        // Disconnects only when connected, but topics and will are cleared in every case. The
        // token this disconnect stores lets the next connect's closeClient wait for it.
        if (isConnected()) disconnect()
        subscribedTopics.clear()
        lastWill = null
    }

    @Suppress("TooGenericExceptionCaught")
    override fun disconnect(): Boolean {
        Timber.d("$userName: disconnecting from ${mqttAsyncClient.serverURI}")
        try {
            // The token is kept so closeClient can wait up to 1 s for this disconnect before
            // closing the client.
            disconnectToken = mqttAsyncClient.disconnect(nullToken, object : IMqttActionListener {
                override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                    callback.onDisconnectError(DisconnectError.UNKNOWN)
                }
                override fun onSuccess(asyncActionToken: IMqttToken) {
                    val uri = mqttAsyncClient.serverURI
                    callback.onDisconnected(uri)
                }
            })
            return true
        } catch (e: MqttException) {
            // The reason code is narrowed to Short and compared with the companion constants. For
            // example, REASON_CODE_CLIENT_DISCONNECTING becomes ALREADY_DISCONNECTING, and any
            // other code becomes UNKNOWN.
            callback.onDisconnectError(
                when (e.reasonCode.toShort()) {
                    REASON_CODE_CLIENT_ALREADY_DISCONNECTED -> DisconnectError.ALREADY_DISCONNECTED
                    REASON_CODE_CLIENT_DISCONNECTING -> DisconnectError.ALREADY_DISCONNECTING
                    else -> DisconnectError.UNKNOWN
                }
            )
            return false
        }
    }

    override fun publish(topic: String, message: String, retained: Boolean): Boolean {
        Timber.d(
            "$userName: publishing message $message " +
                "to topic $topic (retained: $retained)"
        )
        try {
            // Kotlin's toByteArray encodes as UTF-8.
            val encodedMessage = message.toByteArray()
            // Published at qos, which is 1 unless changed. The listener reports success as a no-op
            // onPublished and failure as an UNKNOWN PublishError.
            mqttAsyncClient.publish(topic, encodedMessage, qos, retained, nullToken, object : IMqttActionListener {
                override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                    callback.onPublishError(PublishError.UNKNOWN)
                }
                override fun onSuccess(asyncActionToken: IMqttToken) {
                    callback.onPublished(topic, message, retained)
                }
            })
            return true
        } catch (e: MqttException) {
            callback.onPublishError(
                when (e.reasonCode.toShort()) {
                    REASON_CODE_CLIENT_NOT_CONNECTED -> PublishError.DISCONNECTED
                    else -> PublishError.UNKNOWN
                }
            )
            return false
        }
    }

    override fun unsubscribe(topics: Set<String>): Boolean {
        Timber.d("$userName: unsubscribing from $topics")
        // Topics are dropped before the call, so even if Paho rejects the request they are not
        // subscribed again on reconnect.
        subscribedTopics -= topics
        try {
            mqttAsyncClient.unsubscribe(topics.toTypedArray(), nullToken, object : IMqttActionListener {
                override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                    callback.onUnsubscribeError(UnsubscribeError.UNKNOWN)
                }
                override fun onSuccess(asyncActionToken: IMqttToken) {
                    callback.onUnsubscribed(topics)
                }
            })
            return true
        } catch (ex: MqttException) {
            callback.onUnsubscribeError(
                when (ex.reasonCode.toShort()) {
                    REASON_CODE_CLIENT_NOT_CONNECTED -> UnsubscribeError.DISCONNECTED
                    else -> UnsubscribeError.UNKNOWN
                }
            )
            return false
        }
    }

    override fun subscribe(topics: Set<String>): Boolean {
        Timber.d("$userName: subscribing to $topics")
        // Topics are added before the call. For example, subscribe({"a"}) while disconnected
        // returns false and reports DISCONNECTED, but "a" is still subscribed at the next
        // onConnected.
        subscribedTopics += topics
        try {
            // Paho needs one QoS per topic, so the array has topics.size entries, all set to qos.
            mqttAsyncClient.subscribe(topics.toTypedArray(), IntArray(topics.size) { qos }, nullToken, object : IMqttActionListener {
                override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                    callback.onSubscribeError(SubscribeError.UNKNOWN)
                }
                override fun onSuccess(asyncActionToken: IMqttToken) {
                    callback.onSubscribed(topics)
                }
            })
            return true
        } catch (ex: MqttException) {
            callback.onSubscribeError(
                when (ex.reasonCode.toShort()) {
                    REASON_CODE_CLIENT_NOT_CONNECTED -> SubscribeError.DISCONNECTED
                    else -> SubscribeError.UNKNOWN
                }
            )
            return false
        }
    }

    override fun connect(
        serverUri: String,
        user: String,
        password: String,
        willQos: Int,
        reset: Boolean,
        will: LastWill?,
        subscribeTopics: Set<String>?
    ): Boolean {
        Timber.d("$user: connecting to $serverUri")
        // With reset the old topics are dropped before the new ones merge in. Without it,
        // remembered {a} plus {b} gives {a, b}.
        if (reset) subscribedTopics.clear()
        subscribeTopics?.let { subscribedTopics += it }
        // Replaces the stored will even with null.
        lastWill = will
        // CONNECTING is reported before any Paho call, so a synchronous failure below is followed
        // by DISCONNECTED.
        listener.onConnectionStateChanged(ConnectionState.CONNECTING, local)
        try {
            // The getter builds new options, so user, password and will below apply to this
            // connect only.
            val options = connectOptions
            if (user.isNotBlank()) {
                options.userName = user
                userName = user
            }
            if (password.isNotBlank()) {
                options.password = password.toCharArray()
            }
            // Every connect builds a new client with a freshly generated client ID, replacing the
            // earlier client, which is closed first; the broker sees each connect as a new client.
            closeClient()
            // Each client gets a generated client ID and its own MemoryPersistence from the
            // getter.
            mqttAsyncClient = MqttAsyncClient(
                serverUri,
                MqttAsyncClient.generateClientId(),
                persistence
            )
            // Callbacks are attached before connect so that connectComplete reaches them.
            mqttAsyncClient.setCallback(mqttCallbacks)
            will?.also {
                // Written into this connect's options before connecting.
                options.setWill(
                    will.topic,
                    will.message.toByteArray(),
                    willQos,
                    false
                )
            }
            // Because automatic reconnect is on, later connection losses are retried by Paho,
            // which calls connectComplete with reconnect set to true.
            mqttAsyncClient.connect(options, nullToken, object : IMqttActionListener {
                override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                    callback.onConnectError(
                        when (exception) {
                            is MqttException -> {
                                // Only the code named REASON_CODE_CLIENT_EXCEPTION becomes
                                // UNKNOWN_HOST; any other code, or any non-MQTT exception, becomes
                                // UNKNOWN.
                                when (exception.reasonCode.toShort()) {
                                    REASON_CODE_CLIENT_EXCEPTION -> ConnectError.UNKNOWN_HOST
                                    else -> ConnectError.UNKNOWN
                                }
                            }
                            else -> ConnectError.UNKNOWN
                        }
                    )
                }
                override fun onSuccess(asyncActionToken: IMqttToken) {
                    // Success is reported through connectComplete
                }
            })
            return true
        } catch (ex: MqttException) {
            // Covers an MqttException thrown by the constructor or by connect itself; closeClient
            // catches its own.
            callback.onConnectError(
                when (ex.reasonCode.toShort()) {
                    REASON_CODE_CLIENT_CONNECTED -> ConnectError.ALREADY_CONNECTED
                    REASON_CODE_CLIENT_CONNECT_IN_PROGRESS -> ConnectError.ALREADY_CONNECTING
                    else -> ConnectError.UNKNOWN
                }
            )
            return false
        }
    }

    /**
     * Stops and closes the client built by an earlier connect, if any.
     */
    private fun closeClient() {
        // Nothing to close on the first connect.
        if (!::mqttAsyncClient.isInitialized) return
        val old = mqttAsyncClient
        // Detached first so that events raised while the old client shuts down are not forwarded.
        old.setCallback(null)
        try {
            // A disconnect still running (from reset) ends first; closing under it fails later in
            // Paho's own thread.
            disconnectToken?.waitForCompletion(1000L)
        } catch (e: MqttException) {
            // Ended with an error; the client is closed all the same
        }
        // Cleared so a later connect does not wait on a finished token.
        disconnectToken = null
        try {
            // Without quiescing and waiting at most 100 ms for the broker, so the caller is not held
            // (with no arguments this waits up to 30 s).
            old.disconnectForcibly(0L, 100L)
        } catch (e: MqttException) {
            // Already disconnected
        }
        try {
            // A close failure is only logged, so connect still builds the new client.
            old.close()
        } catch (e: MqttException) {
            Timber.w("$userName: closing previous client failed: $e")
        }
    }

    private inner class MqttCallbacks : MqttCallbackExtended {
        /**
         * Called when connection is lost for reasons other than the [disconnect] function call.
         */
        override fun connectionLost(cause: Throwable) {
            Timber.d("$userName: connection lost due to $cause")
            // Reported as CONNECTING because Paho's automatic reconnect follows.
            callback.onConnectionLost()
        }
        override fun messageArrived(topic: String, message: MqttMessage) {
            Timber.d("$userName: message $message arrived for topic $topic")
            // Messages Paho flags as duplicates are logged and dropped, never forwarded to the
            // listener.
            if (message.isDuplicate) {
                Timber.d("$userName: message is probably a duplicate with ID: ${message.id}")
            } else {
                // The payload is passed as text through MqttMessage's toString.
                callback.onMessageArrived(topic, message.toString())
            }
        }
        override fun connectComplete(reconnect: Boolean, serverUri: String) {
            Timber.d(
                if (reconnect) {
                    "$userName: reconnect to $serverUri completed"
                } else {
                    "$userName: connect to $serverUri completed"
                }
            )
            // Both first connects and reconnects go through onConnected, which also subscribes the
            // topics again.
            callback.onConnected(serverUri, reconnect)
        }
        override fun deliveryComplete(token: IMqttDeliveryToken) {
            Timber.d("$userName: message delivery completed")
        }
    }

    private companion object {
        // At least once delivery
        const val QOS: Int = 1

        const val REASON_CODE_CLIENT_ALREADY_DISCONNECTED: Short = 32101
        const val REASON_CODE_CLIENT_DISCONNECTING: Short = 32102
        const val REASON_CODE_CLIENT_NOT_CONNECTED: Short = 32104
        const val REASON_CODE_CLIENT_CONNECTED: Short = 32100
        const val REASON_CODE_CLIENT_CONNECT_IN_PROGRESS: Short = 32110
        const val REASON_CODE_CLIENT_EXCEPTION: Short = 0

        /**
         * Passed as the user context of every Paho call; the listeners never read it.
         */
        val nullToken = null

        /**
         * A new in-memory store for each client built here, so in-flight QoS 1 state is kept
         * only while that client lives.
         */
        val persistence get() = MemoryPersistence()

        /**
         * New options for every connect call, so user, password and will set by one connect do
         * not carry over to later ones or to other instances.
         */
        val connectOptions get() = MqttConnectOptions().apply {
            // Up to 1000 unacknowledged messages, a 15 s connect timeout, reconnect backoff capped
            // at 32000 ms and a 60 s keep-alive. The clean session means the broker drops
            // subscriptions on reconnect, which is why onConnected subscribes them again.
            maxInflight = 1000
            isAutomaticReconnect = true
            connectionTimeout = 15
            maxReconnectDelay = 32000
            isCleanSession = true
            keepAliveInterval = 60
        }
    }
}
