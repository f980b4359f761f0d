/*
 * Runs anonymous registration through the injected use case and publishes its progress as a
 * PairingState that the fragment observes. registerAnonymously first sets Loading, then awaits
 * execute. It then replaces Loading with PairingSkipped on success, or with NoInternet or Error
 * depending on the failure's type.
 */
package cz.talsator.monitoring.ui.pairing.fragments.start

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.usecase.TrialEligibilityUseCase

import cz.talsator.monitoring.device.onFailure
import cz.talsator.monitoring.device.onSuccess
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.ui.BaseVM

import kotlinx.coroutines.launch

import timber.log.Timber

class PairingVM(
        private val registerAnonymousUser: TrialEligibilityUseCase
) : BaseVM() {

    /**
     * This has no initial value, so observers receive nothing until registerAnonymously first
     * runs.
     */
    private val stateData = MutableLiveData<PairingState>()
    val state: LiveData<PairingState> = stateData

    fun registerAnonymously() {
        launch {
            // This is set before execute, so the screen shows loading for the whole call.
            stateData.value = PairingState.Loading
            val result = registerAnonymousUser.execute()
            result.onSuccess {
                Timber.d("Registered anonymous user")
                stateData.value = PairingState.PairingSkipped
            }
            // NoInternetException gets its own state so the screen can show the no-internet
            // dialog. Every other exception becomes the generic Error.
            result.onFailure {
                stateData.value = when (it) {
                    is NoInternetException -> PairingState.NoInternet
                    else -> PairingState.Error
                }
            }
        }
    }

    sealed class PairingState {
        object Loading : PairingState()
        object PairingSkipped : PairingState()
        object NoInternet : PairingState()
        object Error : PairingState()
    }
}
