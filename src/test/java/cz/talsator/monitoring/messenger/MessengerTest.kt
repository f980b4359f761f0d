/*
 * Checks two MqttCloneImpl messengers, connected under the ids device-a and device-b to the MQTT
 * broker of the test backend: discovery ping and pong, the pairing handshake, and a callback
 * removing itself during delivery. setUp connects both and waits until each reports connected, so
 * no test subscribes or publishes on a connection still being made. tearDown disconnects them
 * after each test. Tests sleep half a second after starting their listeners, so their
 * subscriptions reach the broker before the first publish.
 */
package cz.talsator.monitoring.messenger

import com.google.gson.Gson
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.DeviceInfo
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.models.Platform
import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.clone.MqttCloneImpl
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.Message
import cz.talsator.monitoring.messenger.models.MessageType
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.MqttDeviceDiscoveryCallback
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.MqttDeviceDiscoveryImpl
import cz.talsator.monitoring.messenger.repositories.pairing.ConsumerCallback
import cz.talsator.monitoring.messenger.repositories.pairing.MqttPairingConsumer
import cz.talsator.monitoring.messenger.repositories.pairing.MqttPairingProducer
import cz.talsator.monitoring.messenger.repositories.pairing.ProducerCallback
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Two messengers (MqttCloneImpl) of two devices on the backend stand-in's broker.
 */
@RunWith(RobolectricTestRunner::class)
class MessengerTest : BackendJob() {
    /**
     * Pairs of device id and its own messenger. JUnit builds a new test instance for each test, so
     * each test gets fresh clones.
     */
    private val clones = listOf("device-a", "device-b").map { id ->
        id to MqttCloneImpl(Gson(), "test")
    }

    @Before
    fun setUp() {
        // Both clones connect to the broker on localhost at the backend's MQTT port, each under
        // its own id and in the shared "group".
        clones.forEach { (id, clone) -> clone.connect(Server("127.0.0.1", backend.mqttPort, null, "", ""), id, "group", null) }
        waitFor { clones.all { it.second.isConnected() } }
    }

    @After
    fun tearDown() {
        clones.forEach { it.second.disconnect() }
    }

    @Test
    fun devicesSeeEachOthersPingAndPong() {
        // Holds one list per clone, in the same order as clones: found[i] collects the device ids
        // that clone i's discovery reports.
        val found = clones.map { mutableListOf<String>() }
        val discoveries = clones.mapIndexed { i, (id, clone) ->
            MqttDeviceDiscoveryImpl(clone, "1.0").apply {
                // The callback records only discovered devices. Every other event is ignored.
                start(device(id), object : MqttDeviceDiscoveryCallback {
                    override fun onDeviceDiscovered(device: DiscoveryDevice) { found[i] += device.deviceId }
                    override fun onDeviceBye(device: DiscoveryDevice) {}
                    override fun onCallToMonitor(subjectId: String, deviceId: String) {}
                    override fun onKick(deviceId: String) {}
                    override fun onSnapshot(subjectId: String) {}
                })
            }
        }
        // Gives both discoveries time to subscribe. A ping published before b listens would be
        // missed, and the waitFor below would fail after about 10 s.
        Thread.sleep(500)
        // Only a pings. The wait passes only if b learns of a from this ping and a learns of b
        // from b's answer.
        discoveries[0].ping(DeviceRole.MASTER, setOf("subject"))
        // b hears a's ping, a hears b's pong
        waitFor { "device-a" in found[1] && "device-b" in found[0] }
    }

    @Test
    fun producerAndConsumerCompleteThePairing() {
        // Callbacks append in the order they fire, and the last assert checks that exact order.
        val events = mutableListOf<String>()
        val producer = MqttPairingProducer(clones[0].second, "1.0")
        producer.start("paired", info("device-a"), object : ProducerCallback {
            // The producer accepts from inside the request callback, so the request event is
            // always logged before any acceptance.
            override fun onPairingRequested(deviceId: String, deviceName: String) {
                events += "requested by $deviceId"
                producer.respond(true)
            }
            override fun onPairingAccepted() { events += "accepted" }
        })
        // Lets the producer subscribe before the consumer asks.
        Thread.sleep(500)
        // The consumer on device-b starts under the same "paired" name as the producer.
        MqttPairingConsumer(clones[1].second, "1.0").start("paired", info("device-b"), object : ConsumerCallback {
            override fun onError() { events += "error" }
            override fun onDecline() { events += "declined" }
            override fun onAccept() { events += "consumer accepted" }
        })
        waitFor { "accepted" in events }
        assertEquals(listOf("requested by device-b", "consumer accepted", "accepted"), events)
    }

    @Test
    fun aCallbackThatLeavesOnAMessageCostsTheOthersNeitherTheMessageNorTheConnection() {
        val (a, b) = clones.map { it.second }
        // A copy-on-write list can be appended by the delivering callbacks while waitFor reads it.
        val heard = CopyOnWriteArrayList<String>()
        // Builds a callback that records "name subtype" for each message. With leaves set, it
        // removes itself from b inside onMessage, while that message is still being delivered.
        fun listener(name: String, leaves: Boolean) = object : MqttCallback {
            override fun onTopicsChanged(topics: Set<String>) {}
            override fun onConnectionStateChanged(state: ConnectionState, isLocal: Boolean) {}
            override fun onMessage(message: Message) {
                heard += "$name ${message.subtype}"
                if (leaves) b.removeCallback(this)
            }
        }
        // The leaving callback is added first, so its removal happens before the same message
        // reaches the staying one.
        b.addCallback(listener("leaving", true))
        b.addCallback(listener("staying", false))
        b.subscribe(setOf("rtc/device-b"))
        Thread.sleep(500)
        // a sends an RTC message with subtype "bye" to b's topic. If encode returns null, the !!
        // fails the test.
        a.publish("rtc/device-b", a.encode(a.createMessage(MessageType.RTC, "bye", null))!!, false)
        // Passes only if the staying callback still got the message and b kept its connection.
        waitFor { "staying bye" in heard }
        assertTrue(b.isConnected())
    }

    private fun device(id: String) =
        DiscoveryDevice(id, "1.0", Platform.ANDROID, DeviceRole.UNDEFINED, emptySet(), id, 0, null, null)

    private fun info(id: String) = ExtendedDeviceInfo(id, DeviceInfo("model", "$id phone", Capabilities(emptyList(), emptySet(), false)))
}
