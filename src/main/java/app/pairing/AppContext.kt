package app.pairing

import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.DeviceInfo
import cz.talsator.monitoring.network.models.Pairing

/**
 * Pairing of two devices: a code is created on one (producer) and consumed on the other
 * (consumer), which then agree over the messenger.
 */
interface AppContext {
    suspend fun createPairing(deviceInfo: DeviceInfo): Result<Pairing, Exception>
    suspend fun pairDevice(deviceInfo: DeviceInfo, pairingCode: String): Result<Pairing, Exception>
    fun registerProducer(groupId: String, producerCallback: ProducerCallback)
    fun setPairingEnabled(enabled: Boolean)
    suspend fun resetPairing()
    fun registerConsumer(groupId: String, consumerCallback: ConsumerCallback)
    fun unregisterConsumer()
}
