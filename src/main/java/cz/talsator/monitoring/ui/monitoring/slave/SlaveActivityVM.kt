/*
 * Drives the slave monitoring screen by running injected use cases in coroutines started by launch
 * and posting their results to LiveData that the UI observes. It also binds to SlaveService
 * through the application context and hands the service object to observers once serviceConnection
 * receives it. The connection callbacks set serviceBound, and the unbind step run from onCleared
 * reads it. loadCameraCapability stores the camera that getOrientation later reads. Camera swap
 * support is checked as soon as the ViewModel is created.
 */
package cz.talsator.monitoring.ui.monitoring.slave

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.usecase.GetCameraUseCase
import app.usecase.GetSubjectUseCase2
import app.usecase.GetUserFlagUseCase
import app.usecase.IsDeviceRegisteredUseCase
import app.usecase.LoadInitialSettingsUseCase
import app.usecase.LogoutUseCase3
import app.usecase.SubjectDeviceDiscoveryUseCase
import app.usecase.UpdateSubjectUseCase

import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.device.models.Camera
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.device.models.Torch
import cz.talsator.monitoring.ui.BaseVM

import kotlinx.coroutines.launch

import timber.log.Timber

internal class SlaveActivityVM(
        private val app: Application,
        private val getInitialMonitorSettings: LoadInitialSettingsUseCase,
        private val isSlaveMonitoringTutorialDoneUseCase: GetUserFlagUseCase,
        private val slaveMonitoringTutorialDone: LogoutUseCase3,
        private val getCameraCapability: GetCameraUseCase,
        private val checkCameraSwapSupport: IsDeviceRegisteredUseCase,
        private val saveActualSubject: UpdateSubjectUseCase,
        private val getActualSubject: GetSubjectUseCase2,
        private val addSubjectSnapshot: SubjectDeviceDiscoveryUseCase,
        private val buildType: BuildType
) : BaseVM() {

    /**
     * applySubject is the only writer here, and it posts either InitialMonitorSettingsFound or
     * Error.
     */
    private val _monitorStates = MutableLiveData<MonitorStates>()
    val monitorStates: LiveData<MonitorStates> = _monitorStates

    private val _tutorialDone = MutableLiveData<Unit>()
    val tutorialDone: LiveData<Unit> = _tutorialDone

    private val _torchCapabilities = MutableLiveData<TorchCapabilities>()
    val torchCapabilitiesLiveData: LiveData<TorchCapabilities> = _torchCapabilities

    private val _slaveSubjectLiveData = MutableLiveData<Subject>()
    val slaveSubjectLiveData: LiveData<Subject> = _slaveSubjectLiveData

    private val _liveSlaveService = MutableLiveData<SlaveService>()
    val slaveServiceLiveData: LiveData<SlaveService> = _liveSlaveService

    /**
     * Set only by the connection callbacks and reset after unbinding, so unbindService is called
     * only while a connection is live.
     */
    private var serviceBound = false

    /**
     * Stays null until loadCameraCapability succeeds, so until then getOrientation returns FRONT.
     */
    private var camera: Camera? = null

    var isSettingsLoaded = false

    var torchMode: Byte = 0

    var isMonitoringStarted = false

    var isTorchEnabled = false

    /**
     * Written by loadCameraSwapSupport from init; it stays false until that coroutine succeeds and
     * remains false on any non-Success result.
     */
    var isCameraSwapSupported = false
    var isTorchOverlayEnabled = false
    var isCameraSwapChecked = false

    /**
     * The binding is made on the application context, so it must be released here or it would
     * outlive this ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        unbindSlaveService()
    }

    init {
        loadCameraSwapSupport()
    }

    fun bindSlaveService(intent: Intent) {
        Timber.d("Slave VM: Binding slave service")
        // BIND_AUTO_CREATE creates the service if it is not running. The returned flag only says
        // whether the bind request was accepted, because the service itself arrives later in
        // onServiceConnected.
        val connected = app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        Timber.d("Slave VM: Service connected $connected")

    }

    private fun unbindSlaveService() {
        // Any exception from unbinding is logged and swallowed, so clearing the ViewModel does not
        // fail because of the service.
        try {
            if (serviceBound) {
                Timber.d("Slave VM: Stopping slave service")
                app.unbindService(serviceConnection)
                serviceBound = false
            } else {
                Timber.d("Slave VM: Service is not bound - unable to stop")
            }
        } catch (e: Exception) {
            Timber.e("Slave VM: Failed to unbind slave service due to: $e")
        }
    }


    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.d("Slave VM: onServiceConnected(): $className")

            // The bound service must return a SlaveService.SlaveBinder, because the binder is cast
            // directly to read its service.
            val binder = service as SlaveService.SlaveBinder
            // postValue delivers the service to observers of slaveServiceLiveData on the main
            // thread.
            _liveSlaveService.postValue(binder.service)
            serviceBound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Timber.d("Slave VM: onServiceDisconnected(): $className")
            // Clearing the flag makes a later unbindSlaveService skip unbindService and only log.
            serviceBound = false
        }
    }

    private fun loadCameraSwapSupport() {
        launch {
            when (val result = checkCameraSwapSupport.execute()) {
                is Success -> isCameraSwapSupported = result.value
                else -> Unit
            }
        }
    }

    fun checkSlaveTutorial() {
        launch {
            // In builds where isTestOrRelease is false, the check is skipped entirely and
            // tutorialDone never emits.
            if (!buildType.isTestOrRelease) {
                return@launch
            }

            val done = isSlaveMonitoringTutorialDoneUseCase.execute()
            // Nothing is posted when the flag is false, so observers of tutorialDone receive a
            // value only for a finished tutorial.
            if (done) _tutorialDone.postValue(Unit)
        }
    }

    fun markTutorialDone() {
        launch {
            slaveMonitoringTutorialDone.execute()
        }
    }

    fun getOrientation(): Orientation {
        return camera?.orientation ?: Orientation.FRONT
    }

    fun loadCameraCapability(cameraId: String) {
        launch {
            when (val result = getCameraCapability.execute(cameraId)) {
                is Success -> {
                    camera = result.value
                    // Maps the camera's torch type one to one, for example Torch.LINEAR becomes
                    // TorchCapabilities.Linear. On a non-Success result neither camera nor the
                    // torch LiveData changes.
                    _torchCapabilities.postValue(
                            when (camera!!.torch) {
                                Torch.ON_OFF -> TorchCapabilities.OnOff
                                Torch.LINEAR -> TorchCapabilities.Linear
                                Torch.NONE -> TorchCapabilities.NoTorch
                            }
                    )
                }
                else -> Unit
            }
        }
    }

    fun loadActualSubject() {
        launch {
            when (val result = getActualSubject.execute()) {
                is Success -> _slaveSubjectLiveData.postValue(result.value)
                else -> Unit
            }
        }
    }

    fun applySubject(subject: Subject) {
        launch {
            // Settings are loaded first, and the subject is saved only if they are found. On
            // Failure nothing is saved and Error is posted.
            when (val result = getInitialMonitorSettings.execute(subject)) {
                is Success -> {
                    // The result of saving is not checked, and the found settings are posted right
                    // after the save call returns.
                    saveActualSubject.execute(subject)
                    _monitorStates.postValue(MonitorStates.InitialMonitorSettingsFound(result.value))
                }
                is Failure -> {
                    _monitorStates.postValue(MonitorStates.Error)
                }
            }
        }
    }

    /**
     * Tells the UI which torch control to offer for the loaded camera.
     */
    sealed class TorchCapabilities {
        object NoTorch : TorchCapabilities()
        object OnOff : TorchCapabilities()
        object Linear : TorchCapabilities()
    }

    /**
     * States observed through monitorStates, and InitialMonitorSettingsFound carries the loaded
     * settings.
     */
    sealed class MonitorStates {
        data class InitialMonitorSettingsFound(val initialMonitoringSettings: InitialMonitoringSettings) : MonitorStates()
        object Error : MonitorStates()
        object Loading : MonitorStates()
    }
}
