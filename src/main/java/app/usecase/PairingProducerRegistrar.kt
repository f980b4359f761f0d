/*
 * Forwards producer-side pairing calls to the pairing repository. These cover switching pairing on
 * or off, registering a producer callback for a group and resetting pairing, which is the only
 * suspending call here. The registered callback is also kept in a field, replacing any earlier
 * one.
 */
package app.usecase

import cz.talsator.monitoring.messenger.repositories.pairing.AppContext
import cz.talsator.monitoring.messenger.repositories.pairing.ProducerCallback

class PairingProducerRegistrar(
    private val pairingRepository: AppContext
) {

    private var producerCallback: ProducerCallback? = null

    fun setPairingEnabled(enabled: Boolean) {
        pairingRepository.setPairingEnabled(enabled)
    }

    fun registerProducer(groupId: String, producerCallback: ProducerCallback) {
        this.producerCallback = producerCallback
        pairingRepository.registerProducer(groupId, producerCallback)
    }

    suspend fun resetPairing() {
        pairingRepository.resetPairing()
    }
}
