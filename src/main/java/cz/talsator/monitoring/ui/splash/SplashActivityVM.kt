/*
 * Decides where the app goes after launch and publishes the answer as LiveData.
 * loadInitialAppState clears the session, posts Loading, runs GetAppStateUseCase and maps its
 * result to one InitialAppState. SplashActivity observes appState and may call the load again
 * after a no-internet failure.
 */
package cz.talsator.monitoring.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.usecase.ClearSessionUseCase
import app.usecase.GetAppStateUseCase
import app.usecase.GetAppStateUseCase.PairingState
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.launch
import timber.log.Timber

class SplashActivityVM(
    private val initialAppStateUseCase: GetAppStateUseCase,
    private val incAppStartUseCase: ClearSessionUseCase
) : BaseVM() {

    /**
     * Loading is the only transient state; the others end the splash flow or show a dialog.
     */
    sealed class InitialAppState {
        object Loading : InitialAppState()
        object Tutorial : InitialAppState()
        object Pairing : InitialAppState()
        object Paired : InitialAppState()
        object NoInternetError : InitialAppState()
        object Error : InitialAppState()
    }

    private val mutableAppState: MutableLiveData<InitialAppState> = MutableLiveData()
    /**
     * Read-only view, so only this view model posts states.
     */
    val appState: LiveData<InitialAppState> = mutableAppState

    fun loadInitialAppState() {
        launch {
            // Runs before Loading is posted, and again on each retry.
            incAppStartUseCase.execute()

            mutableAppState.value = InitialAppState.Loading
            val result = initialAppStateUseCase.execute()
            if (result is Success) {
                // With no else branch, a new PairingState value must be mapped here before this
                // compiles.
                mutableAppState.value = when (result.value) {
                    PairingState.TUTORIAL -> InitialAppState.Tutorial
                    PairingState.PAIRING -> InitialAppState.Pairing
                    PairingState.PAIRED -> InitialAppState.Paired
                }
            }
            if (result is Failure) {
                val e = result.exception
                Timber.i("Failed to check initial app state: $e")
                // Only NoInternetException leads to the retry dialog; any other failure maps to
                // Error.
                mutableAppState.value = when (e) {
                    is NoInternetException -> InitialAppState.NoInternetError
                    else -> InitialAppState.Error
                }
            }
        }
    }
}
