/*
 * Runs anonymous registration through the injected use case in a coroutine and reports progress as
 * LiveData for the fragment. Loading is posted first, then PairingSkipped on success or Error on
 * any failure.
 */
package cz.talsator.monitoring.ui.pairing.fragments.start

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.launch
import app.usecase.TrialEligibilityUseCase
import cz.talsator.monitoring.device.getOrElse

class StartPairingVM(private val registerAnonymousUser: TrialEligibilityUseCase) : BaseVM() {

    // STATE //

    private val stateLiveData = MutableLiveData<StartPairingState>()
    /**
     * Read-only view so only this view model can change the state.
     */
    val state: LiveData<StartPairingState> = stateLiveData

    // PUBLIC METHODS //

    fun registerAnonymous() {
        launch {
            // postValue works from any thread. If the result is posted before the main thread
            // dispatches, only the latest value reaches observers, so Loading can be skipped.
            stateLiveData.postValue(StartPairingState.Loading)
            try {
                // The failure branch rethrows its exception, so returned failures land in the same
                // catch as thrown ones.
                registerAnonymousUser().getOrElse { throw it.exception }
                stateLiveData.postValue(StartPairingState.PairingSkipped)
            } catch (e: Exception) {
                // Every exception maps to the single Error state. No cause is passed to the
                // fragment.
                stateLiveData.postValue(StartPairingState.Error)
            }
        }
    }

    // MODELS //

    sealed class StartPairingState {
        object Loading : StartPairingState()
        object PairingSkipped : StartPairingState()
        object NoInternet : StartPairingState()
        object Error : StartPairingState()
    }
}
