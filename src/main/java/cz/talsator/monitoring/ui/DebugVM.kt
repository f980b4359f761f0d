/*
 * Backs a debug screen. Each public action calls one injected use case, mostly inside a launched
 * coroutine, and reports the outcome by writing one DebugState value to a LiveData the UI
 * observes. All actions share that one state stream, so an observer sees only the latest value,
 * and an action that finishes later overwrites an earlier result. The three trial actions call the
 * same use case and differ only in the number they pass. Some failures post nothing, so the screen
 * keeps showing its previous state.
 */
package cz.talsator.monitoring.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.usecase.GetCapabilitiesUseCase
import app.usecase.GetDeviceIdUseCase
import app.usecase.GetUserTokenUseCase
import app.usecase.PurchaseUseCase
import app.usecase.RemoveDeviceUseCase
import app.usecase.SetAutoSyncUseCase
import app.usecase.UpdateUserUseCase2
import app.usecase.UserSessionController

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.ui.DebugVM.DebugState.CapabilitiesFound
import cz.talsator.monitoring.ui.DebugVM.DebugState.ConsumeInAppFailure
import cz.talsator.monitoring.ui.DebugVM.DebugState.ConsumeInAppSuccess
import cz.talsator.monitoring.ui.DebugVM.DebugState.DeviceIdFound
import cz.talsator.monitoring.ui.DebugVM.DebugState.Error
import cz.talsator.monitoring.ui.DebugVM.DebugState.FakeUserLocation
import cz.talsator.monitoring.ui.DebugVM.DebugState.GroupIdFound
import cz.talsator.monitoring.ui.DebugVM.DebugState.MonitorSessionReset
import cz.talsator.monitoring.ui.DebugVM.DebugState.QuestionnaireReset
import cz.talsator.monitoring.ui.DebugVM.DebugState.RealUserLocation
import cz.talsator.monitoring.ui.DebugVM.DebugState.TrialExpired
import cz.talsator.monitoring.ui.DebugVM.DebugState.TrialReset
import cz.talsator.monitoring.ui.DebugVM.DebugState.TrialSetForOneMinute

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * buildType is read once, during construction, and is not kept as a field.
 */
class DebugVM(
    private val saveTrialTime: RemoveDeviceUseCase,
    private val mockUserLocation: SetAutoSyncUseCase,
    private val consumePurchase: PurchaseUseCase,
    private val updateRating: UserSessionController,
    private val resetQuestionnaireAlertRecurrence: UpdateUserUseCase2,
    private val getGroupId: GetUserTokenUseCase,
    private val getDeviceId: GetDeviceIdUseCase,
    private val getCurrentDeviceCapabilities: GetCapabilitiesUseCase,
    buildType: BuildType
) : BaseVM() {

    /**
     * Only this class writes the state. Observers get the read-only view below.
     */
    private val mutableState = MutableLiveData<DebugState>()
    val state: LiveData<DebugState> = mutableState

    /**
     * Evaluated once, so the flag is fixed for the lifetime of the view model.
     */
    private val debugBuild: Boolean = buildType.isDebugOrTest

    fun setTrialForOneMinute() {
        launch {
            // Only a Success result posts a state. Any other result leaves the current state as it
            // is.
            if (saveTrialTime.execute(oneMinuteMillis) is Success) {
                mutableState.value = TrialSetForOneMinute
            }
        }
    }

    fun consumePurchase() {
        launch {
            // Inside launch, this is the coroutine scope of the launched block, and it is handed
            // to the use case. The result is named failure but can hold either outcome, and only a
            // Failure is logged.
            val failure = consumePurchase.execute(this)
            when (failure) {
                is Success -> mutableState.value = ConsumeInAppSuccess
                is Failure -> {
                    Timber.e("ConsumePurchase(): failed due to ${failure.exception}")
                    mutableState.value = ConsumeInAppFailure
                }
            }
        }
    }

    fun expireTrial() {
        launch {
            // Passes 0 here, where setTrialForOneMinute passes 60000 and resetTrial passes -1.
            if (saveTrialTime.execute(0) is Success) {
                mutableState.value = TrialExpired
            }
        }
    }

    fun loadCapabilities() {
        launch {
            // A failure falls to the else branch and posts nothing. On success the value's
            // toString text is posted, so CapabilitiesFound carries a string, not the object.
            getCurrentDeviceCapabilities.execute().let {
                when (it) {
                    is Success -> {
                        mutableState.value = CapabilitiesFound(it.value.toString())
                    }
                    else -> Unit
                }
            }
        }
    }

    fun loadDeviceId() {
        launch {
            getDeviceId.execute().let {
                when(it) {
                    is Success -> mutableState.value = DeviceIdFound(it.value)
                    is Failure -> {
                        // Posts the shared Error object, which does not say which lookup failed.
                        // loadGroupId posts the same object.
                        mutableState.value = Error
                    }
                }
            }
        }
    }

    fun loadGroupId() {
        launch {
            getGroupId.execute().let {
                when(it) {
                    is Success -> mutableState.value = GroupIdFound(it.value)
                    is Failure -> {
                        mutableState.value = Error
                    }
                }
            }
        }
    }

    /**
     * Returns the value captured at construction.
     */
    fun getDebugBuildFlag(): Boolean {
        return debugBuild
    }

    fun setFakeUserLocation(fakeUserLocation: Boolean) {
        launch {
            mockUserLocation.execute(fakeUserLocation)
            // The state follows the argument alone. The use case's result is not checked, so true
            // always posts FakeUserLocation once execute returns.
            mutableState.value = if (fakeUserLocation) FakeUserLocation else RealUserLocation
        }
    }

    /**
     * Not launched in a coroutine: clearUserData runs on the calling thread and the state is set right
     * after it, on the same thread.
     */
    fun resetMonitorSession() {
        updateRating.clearUserData()
        mutableState.value = MonitorSessionReset
    }

    fun resetQuestionnaire() {
        launch {
            resetQuestionnaireAlertRecurrence.execute()
            // Posted once execute returns, whatever its result.
            mutableState.value = QuestionnaireReset
        }
    }

    fun resetTrial() {
        launch {
           // Success posts TrialReset. Any other result posts nothing.
           if (saveTrialTime.execute(-1L) is Success) {
               mutableState.value = TrialReset
           }
        }
    }

    /**
     * The objects carry no data, so observers match them by type. The three data classes carry the
     * text read by the load methods.
     */
    sealed class DebugState {
        object TrialReset: DebugState()
        object TrialSetForOneMinute: DebugState()
        object TrialExpired: DebugState()
        object FakeUserLocation: DebugState()
        object RealUserLocation: DebugState()
        object ConsumeInAppSuccess: DebugState()
        object ConsumeInAppFailure: DebugState()
        object MonitorSessionReset: DebugState()
        object QuestionnaireReset: DebugState()
        data class DeviceIdFound(val deviceId: String): DebugState()
        data class GroupIdFound(val groupId: String): DebugState()
        data class CapabilitiesFound(val capabilities: String): DebugState()
        object Error: DebugState()
    }

    companion object {
        /**
         * Equals 60000 milliseconds, the value setTrialForOneMinute passes to the trial use case.
         */
        private val oneMinuteMillis = TimeUnit.MINUTES.toMillis(1)
    }
}
