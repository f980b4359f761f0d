/*
 * Thin wrapper over the pairing repository's consumer calls. registerConsumer forwards the group
 * id and callback and keeps the callback in a field, replacing any earlier one. unregisterConsumer
 * takes no arguments and only forwards the call.
 */
package app.usecase

import cz.talsator.monitoring.messenger.repositories.pairing.AppContext
import cz.talsator.monitoring.messenger.repositories.pairing.ConsumerCallback

class PairingConsumerRegistrar(
    private val pairingRepository: AppContext
) {

    private var consumerCallback: ConsumerCallback? = null

    fun registerConsumer(groupId: String, consumerCallback: ConsumerCallback) {
        this.consumerCallback = consumerCallback
        pairingRepository.registerConsumer(groupId, consumerCallback)
    }

    fun unregisterConsumer() {
        pairingRepository.unregisterConsumer()
    }

}
