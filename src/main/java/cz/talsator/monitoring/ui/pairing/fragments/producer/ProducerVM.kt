/*
 * Runs the producer side of device pairing in a view model. It requests a pairing code, publishes
 * each step as a ProducerPairingState through LiveData, and registers a callback that reacts when
 * another device asks to pair or is accepted. createPairingCode must succeed first, because it
 * stores the user and registers the listener that later callbacks rely on. confirmPairing passes
 * on the user's choice, and clearing the view model resets the pairing flow.
 */
package cz.talsator.monitoring.ui.pairing.fragments.producer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.usecase.ConnectDeviceUseCase
import app.usecase.DevicePairingUseCase
import app.usecase.PairingProducerRegistrar
import app.usecase.UpdateUserUseCase
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.network.models.User
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.launch
import cz.talsator.monitoring.messenger.repositories.pairing.ProducerCallback

class ProducerVM(
    private val producePairingCode: DevicePairingUseCase,
    private val producerPairingFlow: PairingProducerRegistrar,
    private val deleteDevice: ConnectDeviceUseCase,
    private val updateUser: UpdateUserUseCase
) : BaseVM() {

    /**
     * On success the states follow CreatingCode, CodeCreated, PairingRequest, ConfirmingPairing,
     * then PairingFinished or PairingDeclined; NoInternet and Error end code creation.
     */
    sealed class ProducerPairingState {
        object CreatingCode : ProducerPairingState()
        object ConfirmingPairing : ProducerPairingState()
        data class CodeCreated(val code: String) : ProducerPairingState()
        object PairingReady : ProducerPairingState()

        data class PairingRequest(val deviceName: String) : ProducerPairingState() //Another device asked to pair
        object PairingFinished : ProducerPairingState()//After the pairing was accepted
        object PairingDeclined : ProducerPairingState()//Pairing declined

        object NoInternet : ProducerPairingState()
        object Error : ProducerPairingState()
    }

    /**
     * Set only when code creation succeeds; onPairingAccepted reads it, so that callback needs a
     * prior successful createPairingCode or the lateinit access throws.
     */
    private lateinit var user: User

    private val _pairingState = MutableLiveData<ProducerPairingState>()
    private val pairingState: LiveData<ProducerPairingState> = _pairingState

    /**
     * Empty until a request arrives; a later request overwrites it, so a decline deletes only the
     * most recent device.
     */
    private var pendingDeviceId: String = ""

    private val pairingListener = object : ProducerCallback {
        override fun onPairingRequested(deviceId: String, deviceName: String) {
            pendingDeviceId = deviceId
            _pairingState.value = ProducerPairingState.PairingRequest(deviceName)
        }

        override fun onPairingAccepted() {
            // The user is updated before PairingFinished is posted, so observers see the final
            // state only after execute returns.
            launch {
                updateUser.execute(user)
                _pairingState.value = ProducerPairingState.PairingFinished
            }
        }

    }

    fun getPairingState(): LiveData<ProducerPairingState> {
        return pairingState
    }

    var pairingCode = ""

    fun createPairingCode() {
        launch {

            _pairingState.value = ProducerPairingState.CreatingCode

            val result = producePairingCode.execute()
            if (result is Success) {
                val pair = result.value
                user = pair.user

                _pairingState.value = ProducerPairingState.CodeCreated(pair.pairingCode)
                pairingCode = pair.pairingCode

                // The listener is registered under the user's groupId only after the code exists,
                // so no pairing request can be handled before that.
                producerPairingFlow.registerProducer(
                    user.groupId,
                    pairingListener
                )
            }

            if (result is Failure) {
                when (result.exception) {
                    is NoInternetException -> {
                        _pairingState.value = ProducerPairingState.NoInternet
                    }
                    else -> {
                        _pairingState.value = ProducerPairingState.Error
                    }
                }
            }
        }
    }

    /**
     * Accepting only enables pairing; PairingFinished arrives later through onPairingAccepted.
     */
    fun confirmPairing(accept: Boolean) {
        launch {
            _pairingState.value = ProducerPairingState.ConfirmingPairing
            producerPairingFlow.setPairingEnabled(accept)
            if (!accept) {
                deleteDevice.execute(pendingDeviceId)
                _pairingState.value = ProducerPairingState.PairingDeclined
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The producer flow is reset whenever the view model is cleared, whatever state pairing
        // reached.
        launch {
            producerPairingFlow.resetPairing()
        }
    }

}
