/*
 * ViewModel for the master monitoring screen. It binds to MasterService through a
 * ServiceConnection it owns, publishes the bound service through LiveData and unbinds when
 * cleared. The other methods launch coroutines through BaseVM's launch, call use cases and post
 * the results to LiveData fields the screen observes. bindMasterService must run before
 * masterServiceLiveData gets any value. initMonitoring loads initial settings for a subject and
 * stores that subject only when loading succeeds.
 */
package cz.talsator.monitoring.ui.monitoring.master

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.network.models.SubjectAuth
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import app.usecase.FetchSubjectAuthUseCase
import app.usecase.GetSubjectUseCase
import app.usecase.GetSubjectUseCase2
import app.usecase.IsLoggedInUseCase2
import app.usecase.IsUserRegisteredUseCase
import app.usecase.LoadInitialSettingsUseCase
import app.usecase.LogoutUseCase
import app.usecase.UpdateSubjectUseCase

class MasterActivityVM(
        private val app: Application,
        private val audioManager: AudioManager,
        private val getInitialMonitorSettings: LoadInitialSettingsUseCase,
        private val isMasterMonitoringTutorialDoneUseCase: IsLoggedInUseCase2,
        private val masterMonitoringTutorialDone: LogoutUseCase,
        private val isScreenshotTutorialDoneUseCase: IsUserRegisteredUseCase,
        private val saveActualSubject: UpdateSubjectUseCase,
        private val getActualSubject: GetSubjectUseCase2,
        private val createSubjectImageAuth: FetchSubjectAuthUseCase,
        private val getCustomAvatarUrl: GetSubjectUseCase,
        private val buildType: BuildType
) : BaseVM() {

    /**
     * Set only by initMonitoring, to either InitialMonitorSettingsFound or Error; nothing in this
     * class emits Loading.
     */
    private val monitorStatesState = MutableLiveData<MonitorStates>()
    val monitorStates: LiveData<MonitorStates> = monitorStatesState

    /**
     * Used as a one-shot signal, but LiveData replays its latest value to new observers, so a
     * re-attached observer receives the event again.
     */
    private val unitEventState = MutableLiveData<Unit>()
    val unitEvent: LiveData<Unit> = unitEventState

    private val booleanState = MutableLiveData<Boolean>()
    val booleanFlow: LiveData<Boolean> = booleanState

    private val subjectState = MutableLiveData<Subject>()
    val subjectLiveData: LiveData<Subject> = subjectState

    private val masterServiceState = MutableLiveData<MasterService>()
    val masterServiceLiveData: LiveData<MasterService> = masterServiceState

    /**
     * True from onServiceConnected until unbindMasterService or onServiceDisconnected runs.
     * unbindMasterService checks it before calling unbindService.
     */
    private var serviceBound: Boolean = false

    /**
     * Plain fields with no LiveData behind them. They survive configuration changes along with the
     * ViewModel, but nothing is notified when they change. volume starts at full scale, 1.0f.
     */
    var isRecording: Boolean = false
    var isSharing: Boolean = false
    var isCameraOn: Boolean = false
    var isScreenCapturing: Boolean = false
    var isAudioEnabled: Boolean = false
    var isLocationEnabled: Boolean = false
    var isFlashOn: Boolean = false
    var subject: Subject? = null
    var volume: Float = 1.0f

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.d("Master VM: onServiceConnected(): $className")
            // Assumes the service's onBind returns MasterService.LocalBinder; any other binder
            // throws ClassCastException here.
            val binder = service as MasterService.LocalBinder
            masterServiceState.value = binder.getService()
            serviceBound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Timber.d("Master VM: onServiceDisconnected(): $className")
            // masterServiceState is not cleared here, so observers keep the last service instance
            // after the connection drops.
            serviceBound = false
        }

    }

    private fun unbindMasterService() {
        // unbindService can throw if the connection is not registered; the exception is logged so
        // it never propagates out of onCleared.
        try {
            if (serviceBound) {
                Timber.d("Master VM: Stopping master service")
                app.unbindService(serviceConnection)
                serviceBound = false
            } else {
                Timber.d("Master VM: Service is not bound - unable to stop")
            }
        } catch (e: Exception) {
            Timber.w("Master VM: Failed to unbind master service due to: $e")
        }
    }

    override fun onCleared() {
        super.onCleared()
        unbindMasterService()
    }

    fun setSpeakerphoneOn(isOn: Boolean) {
        audioManager.isSpeakerphoneOn = isOn
    }

    fun bindMasterService(intent: Intent) {
        Timber.d("Master VM: Binding master service")
        // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives later,
        // asynchronously, in onServiceConnected. A false result is only logged.
        val result = app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        Timber.d("Master VM: Service connected $result")
    }

    // Emits an event when the master monitoring tutorial is done (test and release builds only)
    fun checkTutorialAndNotify() {
        launch {
            // The build-type check runs inside the coroutine, so non-test, non-release builds
            // launch a coroutine that returns immediately without calling the use case.
            if (!buildType.isTestOrRelease) return@launch
            val isMasterTutorialDone = isMasterMonitoringTutorialDoneUseCase.execute()
            if (isMasterTutorialDone) unitEventState.value = Unit
        }
    }

    fun loadScreenshotTutorialDone() {
        launch {
            val isScreenshotTutorialDone = isScreenshotTutorialDoneUseCase.execute()
            booleanState.value = isScreenshotTutorialDone
        }
    }

    fun loadActualSubject() {
        launch {
            // Any result other than Success is ignored, so subjectLiveData keeps its previous
            // value or stays unset.
            when (val result = getActualSubject.execute()) {
                is Success -> {
                    subjectState.value = result.value
                }
                else -> {}
            }
        }
    }

    fun markMasterTutorialDone() {
        launch {
            masterMonitoringTutorialDone.execute()
        }
    }

    fun initMonitoring(subject: Subject) {
        launch {
            when (val result = getInitialMonitorSettings.execute(subject)) {
                is Success -> {
                    // The subject is saved only after settings load successfully, so a Failure
                    // leaves the stored subject unchanged.
                    saveActualSubject.execute(subject)
                    Timber.d("Master VM: Create monitoring subject")
                    monitorStatesState.value = MonitorStates.InitialMonitorSettingsFound(result.value)
                }
                is Failure -> {
                    monitorStatesState.value = MonitorStates.Error
                }
            }
        }
    }

    /**
     * Suspends the caller while the use case runs on Dispatchers.Default, and must be called from
     * a coroutine.
     */
    suspend fun getSubjectAuth(): SubjectAuth = withContext(Dispatchers.Default) {
        createSubjectImageAuth.execute()
    }

    suspend fun getCustomAvatarUrl(avatarId: String): String = withContext(Dispatchers.Default) {
        getCustomAvatarUrl.execute(avatarId)
    }

    /**
     * Loading and Error are singletons, while InitialMonitorSettingsFound carries the loaded
     * settings for the observer.
     */
    sealed class MonitorStates {
        object Loading : MonitorStates()
        data class InitialMonitorSettingsFound(val initialMonitoringSettings: InitialMonitoringSettings) : MonitorStates()
        object Error : MonitorStates()
    }

}
