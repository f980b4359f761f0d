/*
 * Drives the dashboard screen by loading the user's subjects and group devices through use cases
 * and reporting the outcome as a single StartMonitorState, with separate LiveData for the
 * paired-device message, loading and account expiry. All work runs in coroutines started with
 * launch. They share mutable state: the mutableState value and the cached subjects and devices
 * lists. On construction it reloads devices, registers for discovery events in test or release
 * builds, and checks account expiry, and none of these waits for another. Discovery events come
 * back through DiscoveryListener: a cached subject leads to SubjectAlreadyInUse or StartMonitoring
 * in SLAVE mode, and a discovered device list triggers a device reload, until onCleared
 * unregisters the listener.
 */
package cz.talsator.monitoring.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryCallback
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.Subject
import app.model.MonitorMode
import cz.talsator.monitoring.network.exceptions.DeviceHasNoGroupException
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.network.models.Device
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.launch
import timber.log.Timber
import app.usecase.IsLoggedInUseCase
import app.usecase.IsUserSignedInUseCase
import app.usecase.LinkSubjectUseCase
import app.usecase.SelectSubjectUseCase
import app.usecase.DeviceDiscoveryService
import app.usecase.GetSubjectDevicesUseCase
import app.usecase.GetPairedDeviceNameUseCase
import app.usecase.SubjectQueryUseCase
import app.usecase.GetSubjectsUseCase
import app.usecase.SubjectListUseCase
import app.usecase.GetUserIdUseCase
import app.usecase.SyncUserUseCase
import app.usecase.SetUserFlagUseCase
import app.usecase.PrepareDiscoveryUseCase
import app.usecase.ClearUserUseCase
import app.usecase.UserSessionController

class DashboardVM(
    private val defaultSubjectName: String,
    private val deviceDiscoveryFlow: DeviceDiscoveryService,
    private val getDevices: GetSubjectDevicesUseCase,
    private val getSubjects: GetSubjectsUseCase,
    private val createSubject: LinkSubjectUseCase,
    private val getPairedDeviceName: GetPairedDeviceNameUseCase,
    private val isUserAccountExpired: SetUserFlagUseCase,
    private val checkRatingRecurrence: IsUserSignedInUseCase,
    private val updateRating: UserSessionController,
    private val checkQuestionnaireRecurrence: IsLoggedInUseCase,
    private val updateQuestionnaireDone: ClearUserUseCase,
    private val incQuestionnaireCancelledCount: SyncUserUseCase,
    getUserLoginEmail: GetUserIdUseCase,
    getSubjectsSnapshots: SubjectListUseCase,
    getSubjectSnapshotUrl: SubjectQueryUseCase,
    requestTakingNewSnapshots: PrepareDiscoveryUseCase,
    deleteSubject: SelectSubjectUseCase,
    private val buildType: BuildType,
) : BaseVM() {

    /**
     * Every outcome the screen can react to. Load failures map NoInternetException and
     * DeviceHasNoGroupException to their own states, and everything else maps to the matching
     * *Error object. Every NoInternet posted in this class carries loadData = true.
     */
    sealed class StartMonitorState {
        object Idle : StartMonitorState()
        object Loading : StartMonitorState()
        object DataLoaded : StartMonitorState()
        object UserAccountExpired : StartMonitorState()
        object CreateSubjectError : StartMonitorState()
        object GetSubjectsError : StartMonitorState()
        object GetDevicesError : StartMonitorState()
        object DeviceHasNoGroupError : StartMonitorState()
        data class NoInternet(val loadData: Boolean): StartMonitorState()
        object Error : StartMonitorState()
        data class GroupWithDevicesNotFound(val mode: MonitorMode) : StartMonitorState()
        object NoSubjectFound: StartMonitorState()
        data class StartMonitoring(val subject: Subject, val mode: MonitorMode) : StartMonitorState()
        data class SelectMonitorSubjects(val subjects: List<Subject>, val mode: MonitorMode) : StartMonitorState()
        data class CallToMonitorSubjects(val subject: Subject, val devices: List<DiscoveryDevice>) : StartMonitorState()
        data class SubjectAlreadyInUse(val deviceName: String, val subject: Subject, val deviceId: String) : StartMonitorState()
    }

    private val mutableState = MutableLiveData<StartMonitorState>(StartMonitorState.Idle)
    val state: LiveData<StartMonitorState>
        get() = mutableState

    private val mutableMessage = MutableLiveData<String>()
    val message: LiveData<String>
        get() = mutableMessage

    private val mutableLoading = MutableLiveData(false)
    val loading: LiveData<Boolean>
        get() = mutableLoading

    private val mutableAccountExpired = MutableLiveData(false)
    val accountExpired: LiveData<Boolean>
        get() = mutableAccountExpired

    private val mutableDeviceName = MutableLiveData<String>()
    val deviceName: LiveData<String>
        get() = mutableDeviceName

    private val mutableSnapshots = MutableLiveData<Any>()
    val snapshots: LiveData<Any>
        get() = mutableSnapshots


    /**
     * Last device list returned by getDevices. Its size decides whether the paired device name is
     * fetched in loadDevices.
     */
    private var devices: List<Device> = emptyList()

    /**
     * Cached subjects, filled only by loadSubjects. DiscoveryListener looks subjects up here, so
     * ids missing from this list are ignored.
     */
    private var subjects: MutableList<Subject> = mutableListOf()

    /**
     * One listener instance, so onCleared can remove exactly the callback that initialize added.
     */
    private val discoveryListener = DiscoveryListener(this)

    /**
     * The order is refresh, then discovery setup, then the expiry check, but each only launches a
     * coroutine. An expired account can therefore replace Loading before refreshSubjects checks
     * for it, and DataLoaded is then not posted.
     */
    init {
        refreshSubjects()
        initialize()
        checkAccountStatus()
    }

    /**
     * The default subject has an empty id and a DEFAULT_1 avatar, and is passed to createSubject.
     * Only the returned subject is cached.
     */
    private fun createDefaultSubject() = Subject(
        "",
        defaultSubjectName,
        AvatarType.DEFAULT_1
    )

    /**
     * On success the list is copied into a mutable list so the default subject can be appended. A
     * failure leaves the previous cache untouched and reports the error through mutableState.
     */
    private suspend fun loadSubjects() {
        when(val subjectsResult = getSubjects()) {
            is Success -> {
                subjects = subjectsResult.value.toMutableList()
                // Only an empty account gets a default subject. If creation fails, subjects stays
                // empty and CreateSubjectError is posted.
                if (subjects.isEmpty()) {
                    when(val createDefaultSubjectResult = createSubject(createDefaultSubject())) {
                        is Success -> {
                            subjects.add(createDefaultSubjectResult.value)
                        }
                        is Failure -> {
                            mutableState.value = StartMonitorState.CreateSubjectError
                        }
                    }
                }
            }
            is Failure -> {
                mutableState.value = when(subjectsResult.exception) {
                    is NoInternetException -> StartMonitorState.NoInternet(true)
                    is DeviceHasNoGroupException -> StartMonitorState.DeviceHasNoGroupError
                    else -> StartMonitorState.GetSubjectsError
                }
            }
        }
    }

    /**
     * Wraps the check in a coroutine so the discovery callback returns without setting state
     * itself.
     */
    private fun processSubject(subject: Subject) {
        launch {
            checkSubjectInUse(subject)
        }
    }

    /**
     * Looks up whether discovery already knows a device for this subject id. For example, a device
     * found for subject "a" gives SubjectAlreadyInUse with that device's name and id, and no
     * device gives StartMonitoring in SLAVE mode.
     */
    private fun checkSubjectInUse(subject: Subject) {
        val device = deviceDiscoveryFlow.findDiscoveryDevice(subject.id)
        if (device != null) {
            Timber.d("Subject already in use")
            mutableState.value = StartMonitorState.SubjectAlreadyInUse(device.deviceName, subject, device.deviceId)
        }
        else {
            Timber.d("Subject not in use - starting monitoring")
            mutableState.value = StartMonitorState.StartMonitoring(subject, MonitorMode.SLAVE)
        }
    }

    /**
     * Discovery is wired up only when isTestOrRelease is true, so other builds never receive
     * subject or device callbacks. loadPairedDevice launches its own coroutine, so the callback is
     * registered without waiting for the device load.
     */
    private fun initialize() {
        if (buildType.isTestOrRelease) {
            launch {
                loadPairedDevice()
                deviceDiscoveryFlow.addDiscoveryCallback(discoveryListener)
            }
        }
    }

    /**
     * With refresh false, subjects are not reloaded here; the init call therefore leaves the
     * subject list empty until reload() or refreshSubjects(true) runs. Loading is posted first and
     * DataLoaded only at the end if no other state was posted in the meantime.
     */
    fun refreshSubjects(refresh: Boolean = false) {
        launch {
            mutableState.value = StartMonitorState.Loading
            if (refresh) {
                loadSubjects()
            }
            // loading tracks only the device fetch. The subject load above runs while loading is
            // still false.
            mutableLoading.value = true
            loadDevices()
            mutableLoading.value = false
            // Any state posted during the loads, such as an error from loadSubjects or
            // loadDevices, is kept instead of being replaced by DataLoaded.
            if (mutableState.value == StartMonitorState.Loading) {
                mutableState.value = StartMonitorState.DataLoaded
            }
        }
    }

    /**
     * Public and suspending, so callers decide the coroutine. getDevices is always called with
     * true.
     */
    suspend fun loadDevices() {
        when(val devicesResult = getDevices(true)) {
            is Success -> {
                devices = devicesResult.value
                // Only a list of exactly two devices fetches the paired device name into message.
                // Any other size sets message to an empty string, and a failed name lookup leaves
                // the previous message unchanged.
                if (devices.size != 2) {
                    mutableMessage.value = ""
                } else {
                    when(val deviceNameResult = getPairedDeviceName()) {
                        is Success -> {
                            mutableMessage.value = deviceNameResult.value
                        }
                        is Failure -> { }
                    }
                }
            }
            is Failure -> {
                // A device load failure only changes mutableState. The cached devices and the
                // message keep their earlier values.
                mutableState.value = when(devicesResult.exception) {
                    is NoInternetException -> StartMonitorState.NoInternet(true)
                    is DeviceHasNoGroupException -> StartMonitorState.DeviceHasNoGroupError
                    else -> StartMonitorState.GetDevicesError
                }
            }
        }
    }

    fun requestSnapshots() {
        launch {
        }
    }

    /**
     * loading is set here and cleared only by the coroutine that loadPairedDevice launches after
     * the device list reloads.
     */
    fun pairDevice(deviceId: String, subject: Subject) {
        launch {
            mutableLoading.value = true
            deviceDiscoveryFlow.pairDevice(subject.id, deviceId)
            loadPairedDevice()
        }
    }

    fun loadPairedDevice() {
        launch {
            mutableLoading.value = true
            loadDevices()
            mutableLoading.value = false
        }
    }

    fun onSubjectSelected(subject: Subject) { }

    /**
     * Called with false. A success always updates accountExpired, but UserAccountExpired is posted
     * only when the value is true, and failures change nothing.
     */
    fun checkAccountStatus() {
        launch {
            when(val result = isUserAccountExpired(false)) {
                is Success -> {
                    mutableAccountExpired.value = result.value
                    if (result.value) {
                        mutableState.value = StartMonitorState.UserAccountExpired
                    }
                }
                is Failure -> { }
            }
        }
    }

    /**
     * Any Success from checkRatingRecurrence leads to updateRating.logOut(), whatever value it
     * holds. A Failure does nothing.
     */
    fun askForRating() {
        launch {
            when(val result = checkRatingRecurrence()) {
                is Success -> {
                    updateRating.logOut()
                }
                is Failure -> { }
            }
        }
    }

    /**
     * Any Success from checkQuestionnaireRecurrence calls updateQuestionnaireDone, and a Failure
     * is ignored.
     */
    fun checkQuestionnaire() {
        launch {
            when(val result = checkQuestionnaireRecurrence()) {
                is Success -> {
                    updateQuestionnaireDone()
                }
                is Failure -> { }
            }
        }
    }

    fun onQuestionnaireCancelled() {
        launch {
            incQuestionnaireCancelledCount()
        }
    }

    fun takeNewSnapshots() {
        launch {
            mutableLoading.value = true
            mutableLoading.value = false
        }
    }

    /**
     * Removing the listener first stops discovery from calling back into this view model after it
     * is cleared.
     */
    override fun onCleared() {
        deviceDiscoveryFlow.removeDiscoveryCallback(discoveryListener)
        super.onCleared()
    }

    /**
     * Runs on the caller's thread without a coroutine. It posts Loading, pairs the subject with
     * the chosen device, and then immediately posts StartMonitoring in MASTER mode, the opposite
     * role to the SLAVE start in checkSubjectInUse.
     */
    fun startMonitoringWithDevice(subject: Subject, device: DiscoveryDevice) {
        mutableState.value = StartMonitorState.Loading
        deviceDiscoveryFlow.pairDevice(subject.id, device.deviceId)
        mutableState.value = StartMonitorState.StartMonitoring(subject, MonitorMode.MASTER)
    }

    /**
     * Checks a subject this device is called to monitor, and reloads the devices when discovery
     * refreshes its list.
     */
    private class DiscoveryListener(private val viewModel: DashboardVM) : DeviceDiscoveryCallback() {
        /**
         * A subject missing from the cached list, for example before any subject load has run, is
         * silently dropped.
         */
        override fun onSubjectAdded(subjectId: String) {
            viewModel.subjects.firstOrNull { it.id == subjectId }?.let(viewModel::processSubject)
        }

        /**
         * The discovered list itself is not used. Devices are refetched through getDevices
         * instead.
         */
        override fun onDevicesDiscovered(devices: List<DiscoveryDevice>) {
            viewModel.loadPairedDevice()
        }
    }

    /**
     * Unlike the default refreshSubjects, this always reloads subjects. DataLoaded is posted right
     * after loadSubjects returns, because loadPairedDevice only launches the device reload and
     * does not wait for it.
     */
    fun reload() {
        launch {
            mutableState.value = StartMonitorState.Loading
            loadSubjects()
            loadPairedDevice()
            mutableState.value = StartMonitorState.DataLoaded
        }
    }

}
