/*
 * Combines backend pairing codes with the MQTT exchange. createPairing or pairDevice records this
 * device's id and info. registerProducer or registerConsumer then starts the matching side with
 * that info. One producer and one consumer are made up front and reused for every session.
 */
package cz.talsator.monitoring.messenger.repositories.pairing

import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.DeviceInfo
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.messenger.MessengerRepository
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.network.models.Pairing

/**
 * Pairing codes come from the backend; the exchange itself runs over MQTT between the producer
 * and the consumer.
 */
class MqttPairingRepository(
    private val network: NetworkClient,
    private val storage: DeviceStorage,
    mqttClone: MessengerRepository,
    version: String
) : AppContext {
    private val producer = MqttPairingProducer(mqttClone, version)
    private val consumer = MqttPairingConsumer(mqttClone, version)
    /**
     * Registering either side before createPairing or pairDevice throws
     * UninitializedPropertyAccessException, since this is lateinit.
     */
    private lateinit var deviceInfo: ExtendedDeviceInfo
    private var pairingCode: String? = null

    override suspend fun createPairing(deviceInfo: DeviceInfo): Result<Pairing, Exception> {
        this.deviceInfo = ExtendedDeviceInfo(storage.getDeviceId(), deviceInfo)
        return network.requestPairing(this.deviceInfo.deviceId, null).also {
            // Only a successful request keeps the code. pairDevice never sets it, so resetPairing
            // deletes only codes this device created.
            if (it is Success) pairingCode = it.value.pairingCode
        }
    }

    override suspend fun pairDevice(deviceInfo: DeviceInfo, pairingCode: String): Result<Pairing, Exception> {
        this.deviceInfo = ExtendedDeviceInfo(storage.getDeviceId(), deviceInfo)
        return network.createPairing(pairingCode, this.deviceInfo.deviceId)
    }

    override fun registerProducer(groupId: String, producerCallback: ProducerCallback) =
        producer.start(groupId, deviceInfo, producerCallback)

    /**
     * Publishes the producer's response, so false declines the pending request.
     */
    override fun setPairingEnabled(enabled: Boolean) = producer.respond(enabled)

    /**
     * Stops listening and deletes the pairing code made by createPairing.
     */
    override suspend fun resetPairing() {
        producer.stop()
        // The deletion's Result is ignored, and the code is cleared either way.
        pairingCode?.let { network.deletePairing(it) }
        pairingCode = null
    }

    override fun registerConsumer(groupId: String, consumerCallback: ConsumerCallback) =
        consumer.start(groupId, deviceInfo, consumerCallback)

    /**
     * resetPairing stops only the producer, so the consumer is stopped here.
     */
    override fun unregisterConsumer() = consumer.stop()
}
