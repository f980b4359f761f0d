/*
 * Drives the main screen's choice of how to start monitoring. It loads the account's devices and
 * subjects, registers a discovery callback, and publishes each outcome as a StartMonitorState on a
 * single LiveData. Construction runs an account-expiry check and then loadInitialData, which
 * fetches devices, then subjects, then registers the callback and starts discovery listening. The
 * start methods read the cached devices and subjects lists, so their answers depend on a load
 * having filled them. Discovery events refresh both lists and can start slave monitoring for a
 * subject called remotely. The callback is removed again in onCleared.
 */
package cz.talsator.monitoring.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryCallback
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.network.exceptions.DeviceHasNoGroupException
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.network.models.Device
import cz.talsator.monitoring.ui.BaseVM

import app.usecase.DeviceDiscoveryService
import app.usecase.GetSubjectDevicesUseCase
import app.usecase.GetSubjectsUseCase
import app.usecase.LinkSubjectUseCase
import app.usecase.SetUserFlagUseCase
import app.usecase.SubjectQueryUseCase

import app.model.MonitorMode

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * isUserAccountExpired yields a Boolean result (true means expired), getSubjectSnapshotUrl yields
 * a String, and createSubject returns the Subject as stored.
 */
class MainActivityVM(
    private val defaultSubjectName: String,
    private val deviceDiscoveryFlow: DeviceDiscoveryService,
    private val getDevices: GetSubjectDevicesUseCase,
    private val getSubjects: GetSubjectsUseCase,
    private val createSubject: LinkSubjectUseCase,
    private val isUserAccountExpired: SetUserFlagUseCase,
    private val getSubjectSnapshotUrl: SubjectQueryUseCase,
) : BaseVM() {

    /**
     * Starts at Idle, and every flow writes here, for example Loading, then DeviceListRefreshed,
     * then DataLoaded. LiveData keeps only the latest value, so an inactive observer can miss
     * intermediate states.
     */
    private val stateLiveData = MutableLiveData<StartMonitorState>(StartMonitorState.Idle)
    val state: LiveData<StartMonitorState> = stateLiveData

    /**
     * Has no initial value. It is set only when refreshUserAccountState gets a successful result,
     * and failures leave it unchanged.
     */
    private val accountExpiredLiveData = MutableLiveData<Boolean>()
    val accountExpired: LiveData<Boolean> = accountExpiredLiveData

    /**
     * Replaced by loadSubjects on success and kept mutable so the created default subject can be
     * appended. It stays empty until the first load finishes.
     */
    private var subjects: MutableList<Subject> = mutableListOf()
    /**
     * The start methods treat a list with fewer than two devices as no usable group.
     */
    var devices: List<Device> = listOf()

    /**
     * Covers progress, outcome and error states. NoInternet carries true when the failure came
     * from loading data and false when it came from the master start check.
     */
    sealed class StartMonitorState {
        object Idle : StartMonitorState()
        object Loading : StartMonitorState()
        object DataLoaded : StartMonitorState()
        object UserAccountExpired : StartMonitorState()
        object DeviceListRefreshed : StartMonitorState()
        data class SubjectSnapshotUpdated(
            val subjectId: String,
            val snapshotUrl: String
        ) : StartMonitorState()

        object CreateSubjectError : StartMonitorState()
        object GetSubjectsError : StartMonitorState()
        object GetDevicesError : StartMonitorState()
        object DeviceHasNoGroupError : StartMonitorState()
        data class NoInternet(val loadData: Boolean) : StartMonitorState()
        object Error : StartMonitorState()
        data class GroupWithDevicesNotFound(val mode: MonitorMode) : StartMonitorState()
        object NoSubjectFound : StartMonitorState()
        data class StartMonitoring(val subject: Subject, val mode: MonitorMode) :
            StartMonitorState()

        data class SelectMonitorSubjects(val subjects: List<Subject>, val mode: MonitorMode) :
            StartMonitorState()

        data class CallToMonitorSubjects(val subject: Subject, val devices: List<DiscoveryDevice>) :
            StartMonitorState()

        // Emitted when discovery already knows a device for the subject. deviceId is the value
        // startSlaveMonitoringForDevice later forgets.
        data class SubjectAlreadyInUse(
            val deviceName: String,
            val subject: Subject,
            val deviceId: String
        ) : StartMonitorState()

        object MultiSubjectInUse : StartMonitorState()
    }

    /**
     * Reacts to discovery events: a remote call for a subject, a changed peer list, and a changed
     * subject snapshot. Each handler runs in its own launched coroutine.
     */
    private val discoveryCallback = object : DeviceDiscoveryCallback() {
        override fun onSubjectAdded(subjectId: String) {
            launch {
                stateLiveData.value = StartMonitorState.Loading
                // Looks up only the cached list, so a subject that is not in it is just logged and
                // no state beyond Loading is set.
                val subject = subjects.firstOrNull { it.id == subjectId }
                if (subject != null) {
                    Timber.d("Subject $subject has been called to monitoring")
                    startSlaveMonitoring(subject)
                    // Listening stops only after a subject is matched, so an unknown id leaves the
                    // listener running.
                    deviceDiscoveryFlow.stopListening()
                } else {
                    Timber.w("Unable to start slave - no subject for id `$subjectId`")
                }
            }
        }

        override fun onDevicesDiscovered(devices: List<DiscoveryDevice>) {
            launch {
                Timber.d("onDeviceListRefreshed: $devices")
                // Subjects are reloaded before devices. The discovered list itself is only logged,
                // and the repository is queried again with force set to true.
                loadSubjects()
                refreshDevices(force = true)
            }
        }

        override fun onSubjectSnapshotChanged(subjectId: String) {
            launch {
                val snapshotUrl = getSubjectSnapshotUrl.execute(subjectId)
                Timber.tag("Snapshots").d("Got snapshotUrl: $snapshotUrl")

                // An empty URL publishes nothing, so observers keep whatever snapshot they had.
                if (snapshotUrl.isNotEmpty()) {
                    Timber.tag("Snapshots").d("SnapshotUrl not empty. Let's updated")
                    stateLiveData.value =
                        StartMonitorState.SubjectSnapshotUpdated(subjectId, snapshotUrl)
                }
            }
        }
    }

    init {
        // Passing true requests a forced online check of the account.
        refreshUserAccountState(true)
        // Runs after discoveryCallback is initialized, which loadInitialData registers.
        loadInitialData()
    }

    private fun checkSlaveInUseAndStartMaster(subject: Subject) {
        launch {
            // If a discovery device is already tied to this subject, master joins it directly.
            // Otherwise the free peers decide: with none, master starts alone; with some, it calls
            // them to monitor.
            val device = deviceDiscoveryFlow.findDiscoveryDevice(subject.id)
            if (device != null) {
                Timber.d("Slave in already in use - master can connect to it")
                stateLiveData.value = StartMonitorState.StartMonitoring(subject, MonitorMode.MASTER)
            } else {
                val devices = deviceDiscoveryFlow.listPeerDevices()
                if (devices.isEmpty()) {
                    Timber.d("No devices to connect - master just start on its own")
                    stateLiveData.value = StartMonitorState.StartMonitoring(subject, MonitorMode.MASTER)
                } else {
                    Timber.d("Free devices $devices to connect - master call to monitor")
                    stateLiveData.value = StartMonitorState.CallToMonitorSubjects(subject, devices)
                }
            }
        }
    }

    fun startMasterMonitoringMode(subject: Subject? = null) {
        launch {
            stateLiveData.value = StartMonitorState.Loading
            // Example: with devices empty or holding one entry, GroupWithDevicesNotFound(MASTER)
            // is emitted and the expiry check is skipped.
            if (devices.size <= 1) {
                stateLiveData.value = StartMonitorState.GroupWithDevicesNotFound(MonitorMode.MASTER)
            } else {
                // Passes false, unlike the forced startup check. An expired account stops the flow
                // before any subject is chosen.
                when (val result = isUserAccountExpired.execute(false)) {
                    is Success -> {
                        if (result.value) {
                            stateLiveData.value = StartMonitorState.UserAccountExpired
                        } else if (subject == null && subjects.size == 1) {
                            checkSlaveInUseAndStartMaster(subjects.single())
                        } else if (subject == null && subjects.size > 1) {
                            stateLiveData.value =
                                StartMonitorState.SelectMonitorSubjects(subjects, MonitorMode.MASTER)
                        } else if (subject != null) {
                            checkSlaveInUseAndStartMaster(subject)
                        }
                    }
                    is Failure -> stateLiveData.value =
                        if (result.exception is NoInternetException) StartMonitorState.NoInternet(false) else StartMonitorState.Error
                }
            }
        }
    }

    fun startSlaveMonitoringMode(subject: Subject? = null) {
        launch {
            stateLiveData.value = StartMonitorState.Loading
            // Uses the same two-device minimum as master mode, but slave mode runs no expiry
            // check.
            if (devices.isEmpty() || devices.size == 1) {
                stateLiveData.value = StartMonitorState.GroupWithDevicesNotFound(MonitorMode.SLAVE)
            } else if (subject == null && subjects.size == 1) {
                startSlaveMonitoring(subjects.single())
            } else if (subject == null && subjects.size > 1) {
                stateLiveData.value =
                    StartMonitorState.SelectMonitorSubjects(subjects, MonitorMode.SLAVE)
            } else if (deviceDiscoveryFlow.isDiscoveryActive()) {
                stateLiveData.value = StartMonitorState.MultiSubjectInUse
            } else if (subject != null) {
                startSlaveMonitoring(subject)
            }
        }
    }

    /**
     * Not a suspend function, and it sets state immediately. It is shared by onSubjectAdded and
     * startSlaveMonitoringMode, so both paths apply the same in-use check.
     */
    private fun startSlaveMonitoring(subject: Subject) {
        val device = deviceDiscoveryFlow.findDiscoveryDevice(subject.id)
        if (device != null) {
            Timber.d("Subject already in use")
            stateLiveData.value =
                StartMonitorState.SubjectAlreadyInUse(device.deviceName, subject, device.deviceId)
        } else {
            Timber.d("Subject not in use - starting monitoring")
            stateLiveData.value = StartMonitorState.StartMonitoring(subject, MonitorMode.SLAVE)
        }
    }

    /**
     * Built locally with AvatarType.DEFAULT_1 and an empty first argument. loadSubjects keeps the
     * Subject that createSubject returns, not this instance.
     */
    private fun createDefaultSubject(): Subject = Subject(
        "",
        defaultSubjectName,
        AvatarType.DEFAULT_1
    )

    // Loads the subjects and creates a default one when the account has none
    private suspend fun loadSubjects() {
        when (val result = getSubjects.execute()) {
            is Success -> {
                subjects = result.value.toMutableList()
                // Tests result.value rather than subjects, so a default is created only when the
                // repository returned none. If creation fails, subjects stays empty.
                if (result.value.isEmpty()) {
                    when (val res = createSubject.execute(createDefaultSubject())) {
                        is Success -> subjects.add(res.value)
                        is Failure -> stateLiveData.value = StartMonitorState.CreateSubjectError
                    }
                }
            }
            is Failure -> {
                // Maps the exception: no internet gives NoInternet(true), a device without a group
                // gives DeviceHasNoGroupError, and anything else gives GetSubjectsError. On
                // failure, subjects keeps its previous list.
                stateLiveData.value = when (result.exception) {
                    is NoInternetException -> StartMonitorState.NoInternet(true)
                    is DeviceHasNoGroupException -> StartMonitorState.DeviceHasNoGroupError
                    else -> StartMonitorState.GetSubjectsError
                }
            }
        }
    }

    fun loadInitialData() {
        launch {
            stateLiveData.value = StartMonitorState.Loading
            // Devices load before subjects. Either step may set an error state, but the final
            // DataLoaded is set regardless of their results.
            refreshDevices(force = true)
            loadSubjects()
            // Registered before initializeDiscovery and startListening, so events from the first
            // listen reach the callback.
            deviceDiscoveryFlow.addDiscoveryCallback(discoveryCallback)
            deviceDiscoveryFlow.initializeDiscovery()
            deviceDiscoveryFlow.startListening()
            stateLiveData.value = StartMonitorState.DataLoaded
        }
    }

    /**
     * Runs synchronously without a coroutine. The result of pairDevice is not inspected, and
     * Loading is replaced at once by StartMonitoring in MASTER mode.
     */
    fun startMonitoringWithDevice(subject: Subject, device: DiscoveryDevice) {
        stateLiveData.value = StartMonitorState.Loading
        deviceDiscoveryFlow.pairDevice(subject.id, device.deviceId)
        stateLiveData.value = StartMonitorState.StartMonitoring(subject, MonitorMode.MASTER)
    }

    /**
     * Only a Success result updates accountExpired; a Failure is neither logged nor published.
     */
    fun refreshUserAccountState(forceOnline: Boolean) {
        launch {
            Timber.d("Check user account state. Force online: $forceOnline")
            val result = isUserAccountExpired.execute(forceOnline)
            if (result is Success) {
                val expired = result.value
                Timber.d("User account expired: $expired. Force online: $forceOnline")
                accountExpiredLiveData.value = expired
            }
        }
    }

    /**
     * force is passed through to getDevices; the initial load and discovery refreshes both
     * use true. On failure devices keeps its previous list.
     */
    suspend fun refreshDevices(force: Boolean = true) {
        when (val result = getDevices.execute(force)) {
            is Success -> {
                // DeviceListRefreshed is emitted here even during loadInitialData, where
                // DataLoaded follows it.
                devices = result.value
                stateLiveData.value = StartMonitorState.DeviceListRefreshed
            }
            is Failure -> {
                stateLiveData.value = when (result.exception) {
                    is NoInternetException -> StartMonitorState.NoInternet(true)
                    is DeviceHasNoGroupException -> StartMonitorState.DeviceHasNoGroupError
                    else -> StartMonitorState.GetDevicesError
                }
            }
        }
    }

    /**
     * Forgets the device that held the subject, as reported in SubjectAlreadyInUse, and then
     * starts SLAVE mode without repeating the in-use check.
     */
    fun startSlaveMonitoringForDevice(deviceId: String, subject: Subject) {
        launch {
            stateLiveData.value = StartMonitorState.Loading
            deviceDiscoveryFlow.forgetDevice(deviceId)
            stateLiveData.value = StartMonitorState.StartMonitoring(subject, MonitorMode.SLAVE)
        }
    }

    override fun onCleared() {
        // Unregisters the callback so the discovery service no longer calls into this cleared
        // model. Listening itself is not stopped in this method.
        deviceDiscoveryFlow.removeDiscoveryCallback(discoveryCallback)
        super.onCleared()
    }
}
