package cz.talsator.monitoring.messenger.repositories.pairing

import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.DeviceInfo
import cz.talsator.monitoring.network.models.Pairing

/**
 * The pairing repository (MqttPairingRepository): a pairing code from the backend, then the
 * request/response exchange on the group's MQTT `pairing` topic.
 */
interface AppContext {
    /**
     * createPairing gets a code from the backend; pairDevice redeems the code entered from the
     * other side.
     */
    suspend fun createPairing(deviceInfo: DeviceInfo): Result<Pairing, Exception>
    suspend fun pairDevice(deviceInfo: DeviceInfo, pairingCode: String): Result<Pairing, Exception>
    /**
     * The producer and the consumer each register for a group's pairing topic.
     */
    fun registerProducer(groupId: String, producerCallback: ProducerCallback)
    fun setPairingEnabled(enabled: Boolean)
    /**
     * resetPairing suspends, unlike the register calls.
     */
    suspend fun resetPairing()
    fun registerConsumer(groupId: String, consumerCallback: ConsumerCallback)
    fun unregisterConsumer()
}

/**
 * The side that made the code; called on the main thread.
 */
interface ProducerCallback {
    fun onPairingRequested(deviceId: String, deviceName: String)
    fun onPairingAccepted()
}

/**
 * The side that entered the code; called on the main thread.
 */
interface ConsumerCallback {
    fun onError()
    fun onDecline()
    fun onAccept()
}
