package cz.talsator.monitoring.ui.pairing.fragments.consumer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.usecase.PairDeviceUseCase
import app.usecase.PairingConsumerRegistrar
import app.usecase.UpdateUserUseCase
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.network.exceptions.PairingCodeNotFoundException
import cz.talsator.monitoring.network.models.User
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.launch
import cz.talsator.monitoring.messenger.repositories.pairing.ConsumerCallback
import timber.log.Timber

/**
 * Pairs by consuming a code, then registers for the other side's accept or decline. Results are
 * posted to pairingState.
 */
class ConsumerVM(
    private val consumePairingCode: PairDeviceUseCase,
    private val consumerPairingFlow: PairingConsumerRegistrar,
    private val updateUser: UpdateUserUseCase
) : BaseVM() {

    /**
     * Set only after a successful code lookup. onAccept reads it, so callbacks must not fire
     * before registerConsumer.
     */
    private lateinit var user: User
    private val mutablePairingState = MutableLiveData<ConsumerPairingState>()
    val pairingState: LiveData<ConsumerPairingState> = mutablePairingState

    private val callbacks = object : ConsumerCallback {
        override fun onError() {
            mutablePairingState.postValue(ConsumerPairingState.Error)
        }

        override fun onDecline() {
            launch {
                mutablePairingState.postValue(ConsumerPairingState.PairingDeclined)
            }
        }

        override fun onAccept() {
            launch {
                // The user is updated before PairingFinished is posted, so observers see the
                // finished state only after the update call returns.
                updateUser(user)
                mutablePairingState.postValue(ConsumerPairingState.PairingFinished)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Drops the registration so callbacks stop reaching this cleared ViewModel.
        consumerPairingFlow.unregisterConsumer()
    }

    fun pairWithCode(pairingCode: String) {
        launch {
            mutablePairingState.postValue(ConsumerPairingState.Loading)

            val pairingResult = consumePairingCode(pairingCode)

            if (pairingResult is Success) {
                user = pairingResult.value.user
                Timber.d("Start pairing as consumer")
                consumerPairingFlow.registerConsumer(user.groupId, callbacks)
            }

            // Success and Failure are checked separately, so a result of any other type posts
            // nothing and Loading stays.
            if (pairingResult is Failure) {
                mutablePairingState.postValue(
                    when (pairingResult.exception) {
                        is NoInternetException -> ConsumerPairingState.NoInternet
                        is PairingCodeNotFoundException -> ConsumerPairingState.CodeNotFound
                        else -> ConsumerPairingState.Error
                    }
                )
            }
        }
    }

    sealed class ConsumerPairingState {
        object Loading : ConsumerPairingState()
        object CodeNotFound : ConsumerPairingState()
        object PairingDeclined : ConsumerPairingState()
        object PairingFinished : ConsumerPairingState()
        object NoInternet : ConsumerPairingState()
        object Error : ConsumerPairingState()
    }
}
