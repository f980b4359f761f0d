/*
 * Drives a subjects screen: it loads the subject list into a cached field and publishes it, along
 * with progress and error states, through two LiveData streams. One stream covers list, save,
 * delete and photo work; the other covers choosing how a subject is monitored. Create, edit and
 * delete run their use case, then relaunch a list refresh, and create and edit also restart
 * discovery listening. A discovery callback registered in init and removed in onCleared refreshes
 * the list when devices change and starts SLAVE monitoring for an added subject. Camera captures
 * pass through photoUri, which create and edit upload for CUSTOMIZABLE avatars and deletePhotoFile
 * rolls back.
 */
package cz.talsator.monitoring.ui.subjects

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.core.models.SubjectWithState
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryCallback
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.network.models.SubjectMediaFile
import cz.talsator.monitoring.ui.BaseVM
import app.usecase.DeleteMediaUseCase
import app.usecase.DeviceDiscoveryService
import app.usecase.GetSubjectsWithStateUseCase
import app.usecase.LinkSubjectUseCase
import app.usecase.SelectSubjectUseCase
import app.usecase.SubjectPhotoUriUseCase
import app.usecase.UpdateSubjectUseCase2
import app.usecase.UploadSubjectMediaUseCase
import app.usecase.UploadSubjectMediaUseCase2
import app.model.MonitorMode
import app.model.PickerSource
import app.monitoring.mapping.toSubject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Each use case is called through execute, and its result is matched as Success or Failure.
 * Parameter names do not match the injected types; deleteSubject, for example, holds a
 * SelectSubjectUseCase.
 */
class SubjectsVM(
    private val getSubjectsWithState: GetSubjectsWithStateUseCase,
    private val createSubject: LinkSubjectUseCase,
    private val editSubject: UpdateSubjectUseCase2,
    private val createNewSubjectPhoto: SubjectPhotoUriUseCase,
    private val saveNewSubjectPhoto: UploadSubjectMediaUseCase2,
    private val updateSubjectPhoto: UploadSubjectMediaUseCase,
    private val deleteSubject: SelectSubjectUseCase,
    private val deleteSubjectPhoto: DeleteMediaUseCase,
    private val deviceDiscoveryFlow: DeviceDiscoveryService,
): BaseVM() {

    /**
     * Starts at Idle so observers get a value at once. Each launched job writes here on its own,
     * so when jobs overlap the last write is what observers keep.
     */
    private val mutableSubjectsState = MutableLiveData<SubjectsState>(SubjectsState.Idle)
    val subjectsState: LiveData<SubjectsState> = mutableSubjectsState

    /**
     * Has no initial value, so observers see nothing until a monitoring method sets Loading.
     */
    private val mutableSelectMonitorState = MutableLiveData<SelectMonitorSubjectState>()
    val selectMonitorState: LiveData<SelectMonitorSubjectState> = mutableSelectMonitorState

    /**
     * Only a successful refreshSubjects replaces this list, and it is empty until then. Monitoring
     * lookups search it by id, so a subject missing from the last loaded list is only logged.
     */
    private var subjects: List<SubjectWithState> = listOf()
    /**
     * Public and writable. createSubjectPhoto sets it to each new capture target, and
     * createSubject and editSubject read it after their use case succeeds.
     */
    var photoUri: Uri? = null
    // The photo set before the current capture, set again if that capture is cancelled.
    private var photoUriBeforeCapture: Uri? = null

    /**
     * Kept in a field so that the same instance added in init can be removed in onCleared.
     */
    private val deviceCallback = object : DeviceDiscoveryCallback() {
        override fun onSubjectAdded(subjectId: String) {
            // Loading is set even when no subject matches; in that case only a warning is logged
            // and Loading stays.
            launch {
                mutableSubjectsState.value = SubjectsState.Loading
                // Searches the cached list, so a subject added after the last finished refresh is
                // not found here.
                subjects.firstOrNull { it.id == subjectId }?.let { subjectWithState->
                    startMonitoringSubject(
                        subject = subjectWithState.toSubject(),
                    )
                    // Listening stops only after a matching subject was found and its monitoring
                    // state was set.
                    deviceDiscoveryFlow.stopListening()
                } ?: Timber.w("Unable to start slave - no subject for id `$subjectId`")
            }
        }

        override fun onDevicesDiscovered(devices: List<DiscoveryDevice>) {
            Timber.d("onDeviceListRefreshed: $devices")
            // Uses the delayed path: LoadingSubjects is shown, then the fetch runs one second
            // later.
            refreshSubjects(withDelay = true)
        }
    }

    /**
     * refreshSubjects launches and returns at once, so the callback is registered while the first
     * fetch may still be running.
     */
    init {
        refreshSubjects()
        deviceDiscoveryFlow.addDiscoveryCallback(deviceCallback)
    }

    /**
     * Gallery only signals the UI to open it. Camera first creates a file and reports it through
     * PhotoFileCreated.
     */
    fun onImagePickerOption(imagePickerOption: PickerSource) {
        when (imagePickerOption) {
            PickerSource.GALLERY -> {
                mutableSubjectsState.value = SubjectsState.OpenPhotoGallery
            }
            PickerSource.CAMERA -> {
                createSubjectPhoto()
            }
        }
    }

    /**
     * Lets the UI clear a one-shot state such as SubjectSaved or OpenPhotoGallery after handling
     * it. LiveData redelivers its latest value to new observers, so without this the state would
     * be handled again.
     */
    fun resetState() {
        mutableSubjectsState.value = SubjectsState.Idle
    }

    /**
     * Sequence: SavingSubject, execute, then on Success a no-delay refresh, an optional photo
     * upload, listening and SubjectSaved. A failure without internet gives NoInternetError(false);
     * any other failure gives SaveSubjectError.
     */
    fun createSubject(subject: Subject) {
        launch {
            mutableSubjectsState.value = SubjectsState.SavingSubject
            // Here createSubject is the LinkSubjectUseCase property, not this method.
            when (val result = createSubject.execute(subject)) {
                is Success -> {
                    result.value.also { createdSubject ->
                        refreshSubjects(withDelay = false)

                        // photoUri is read here after the subject is created, so it holds
                        // whatever the last camera capture set; a gallery pick only reaches it if
                        // the UI assigns the property directly. The upload runs after
                        // refreshSubjects is launched, so the refreshed list may not show the new
                        // photo yet.
                        if (subject.avatarType == AvatarType.CUSTOMIZABLE && photoUri != null) {
                            // This call suspends until the upload ends, so startListening and
                            // SubjectSaved follow it. It uses the id returned by the use case, not
                            // the id of the subject passed in.
                            saveSubjectPhoto(
                                deviceId = createdSubject.id,
                                uri = photoUri!!
                            )
                        }
                    }
                    // Restarts discovery listening; onSubjectAdded stops it again once it starts
                    // monitoring.
                    deviceDiscoveryFlow.startListening()
                    mutableSubjectsState.value = SubjectsState.SubjectSaved
                }
                is Failure -> when (result.exception) {
                    is NoInternetException -> {
                        mutableSubjectsState.value = SubjectsState.NoInternetError(false)
                    }
                    else -> {
                        mutableSubjectsState.value = SubjectsState.SaveSubjectError
                    }
                }
            }
        }
    }

    /**
     * Success sets no state of its own. DeletingSubject stays until the launched refresh publishes
     * SubjectsFound or an error.
     */
    fun deleteSubject(subject: Subject) {
        launch {
            mutableSubjectsState.value = SubjectsState.DeletingSubject
            when (val result = deleteSubject.execute(subject.id)) {
                is Success -> {
                    refreshSubjects(withDelay = false)
                    deviceDiscoveryFlow.startListening()
                }
                is Failure -> when (result.exception) {
                    is NoInternetException -> {
                        mutableSubjectsState.value = SubjectsState.NoInternetError(false)
                    }
                    else -> {
                        mutableSubjectsState.value = SubjectsState.DeleteSubjectError
                    }
                }
            }
        }
    }

    /**
     * Same sequence as createSubject, but through the update use case and the update upload path.
     */
    fun editSubject(
        subject: Subject,
    ) {
        launch {
            mutableSubjectsState.value = SubjectsState.SavingSubject
            when (val result = editSubject.execute(subject)) {
                is Success -> {
                    result.value.also { createdSubject ->
                        refreshSubjects(withDelay = false)

                        if (subject.avatarType == AvatarType.CUSTOMIZABLE && photoUri != null) {
                            // Kotlin resolves this call to the private function rather than to the
                            // property with the same name.
                            updateSubjectPhoto(
                                deviceId = createdSubject.id,
                                uri = photoUri!!
                            )
                        }
                    }
                    deviceDiscoveryFlow.startListening()
                    mutableSubjectsState.value = SubjectsState.SubjectSaved
                }
                is Failure -> when (result.exception) {
                    is NoInternetException -> {
                        mutableSubjectsState.value = SubjectsState.NoInternetError(false)
                    }
                    else -> {
                        mutableSubjectsState.value = SubjectsState.SaveSubjectError
                    }
                }
            }
        }
    }

    /**
     * Sets Loading first, then looks the id up in the cached list. An unknown id only logs a
     * warning and leaves Loading in place.
     */
    fun startMasterMonitoring(subjectId: String) {
        launch {
            mutableSelectMonitorState.value = SelectMonitorSubjectState.Loading
            val subjectWithState = subjects.firstOrNull() {
                it.id == subjectId
            }
            if (subjectWithState != null) {
                // resolveMasterMonitoring launches its own coroutine, so this one ends right after
                // the call.
                resolveMasterMonitoring(subject = subjectWithState.toSubject())
            } else {
                Timber.w("Unable to start master monitoring for subjectId `$subjectId`")
            }
        }
    }

    /**
     * Uses the same lookup as the master path, but goes straight to startMonitoringSubject, which
     * can report the subject as already in use.
     */
    fun startSlaveMonitoring(subjectId: String) {
        launch {
            mutableSelectMonitorState.value = SelectMonitorSubjectState.Loading
            val subjectWithState = subjects.firstOrNull() {
                it.id == subjectId
            }
            if (subjectWithState != null) {
                startMonitoringSubject(subject = subjectWithState.toSubject())
            } else {
                Timber.w("Unable to start slave monitoring for subjectId `$subjectId`")
            }
        }
    }

    /**
     * Unregisters the instance added in init, so its refresh and monitoring work stops running for
     * this ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        deviceDiscoveryFlow.removeDiscoveryCallback(deviceCallback)
    }

    /**
     * Not launched, so Loading and DeviceWithSubjectFound are set in one pass, and a late observer
     * sees only the second. The pairDevice result is not checked, and MASTER is emitted either
     * way.
     */
    fun startMonitoringWithDevice(subject: Subject, peerDevice: DiscoveryDevice) {
        mutableSelectMonitorState.value = SelectMonitorSubjectState.Loading
        deviceDiscoveryFlow.pairDevice(subject.id, peerDevice.deviceId)
        mutableSelectMonitorState.value = SelectMonitorSubjectState.DeviceWithSubjectFound(
            subject = subject,
            mode = MonitorMode.MASTER,
        )
    }

    /**
     * Restores the earlier URI at once, then deletes the captured file in a coroutine; if photoUri
     * is null, only the restore happens. Example: photoUri is A and a capture creates B, making
     * before A and current B; this call sets photoUri back to A and deletes B.
     */
    fun deletePhotoFile() {
        val current = photoUri
        photoUri = photoUriBeforeCapture
        launch {
            current?.let {
                deleteSubjectPhoto.execute(it)
            }
        }
    }

    private fun createSubjectPhoto() {
        launch {
            // Loading covers creation of the file. On success, PhotoFileCreated carries the new
            // URI to the UI.
            mutableSubjectsState.value = SubjectsState.Loading
            when (val result = createNewSubjectPhoto.execute()) {
                is Success -> {
                    result.value.also { uri ->
                        mutableSubjectsState.value = SubjectsState.PhotoFileCreated(uri)
                        // The old value is saved before it is overwritten, so deletePhotoFile can
                        // restore it. The state is posted before photoUri changes.
                        photoUriBeforeCapture = photoUri
                        photoUri = uri
                    }
                }
                is Failure -> {
                    mutableSubjectsState.value = SubjectsState.Error
                }
            }
        }
    }

    /**
     * Uploads the photo for a newly created subject. Success publishes nothing; failure sets
     * SaveSubjectError.
     */
    private suspend fun saveSubjectPhoto(deviceId: String, uri: Uri) {
        when (val result = saveNewSubjectPhoto.execute(SubjectMediaFile(deviceId, uri))) {
            is Success -> {

            }
            is Failure -> {
                mutableSubjectsState.value = SubjectsState.SaveSubjectError
            }
        }
    }

    /**
     * Same as saveSubjectPhoto, but uses the update upload use case, which editSubject relies on.
     */
    private suspend fun updateSubjectPhoto(deviceId: String, uri: Uri) {
        when (val result = updateSubjectPhoto.execute(SubjectMediaFile(deviceId, uri))) {
            is Success -> {

            }
            is Failure -> {
                mutableSubjectsState.value = SubjectsState.SaveSubjectError
            }
        }
    }

    /**
     * init and the discovery callback use the default of true. Create, edit and delete pass false,
     * which fetches at once and skips LoadingSubjects.
     */
    fun refreshSubjects(withDelay: Boolean = true) {
        launch {
            if (withDelay) {
                mutableSubjectsState.value = SubjectsState.LoadingSubjects
                // TimeUnit.SECONDS.toMillis(1) gives 1000 ms.
                delay(TimeUnit.SECONDS.toMillis(1))
            }
            when (val result = getSubjectsWithState.execute()) {
                is Success -> {
                    // Cached before publishing, so monitoring lookups match the list the UI shows.
                    subjects = result.value
                    mutableSubjectsState.value = SubjectsState.SubjectsFound(result.value)
                }
                is Failure -> when (result.exception) {
                    is NoInternetException -> {
                        mutableSubjectsState.value = SubjectsState.NoInternetError(true)
                    }
                    else -> {
                        mutableSubjectsState.value = SubjectsState.GetSubjectsError
                    }
                }
            }
        }
    }

    /**
     * Forgets the given device, then emits SLAVE mode for the subject; the result of forgetDevice
     * is not checked.
     */
    fun selectSlaveDevice(deviceId: String, subject: Subject) {
        launch {
            mutableSelectMonitorState.value = SelectMonitorSubjectState.Loading

            deviceDiscoveryFlow.forgetDevice(deviceId)

            mutableSelectMonitorState.value = SelectMonitorSubjectState.DeviceWithSubjectFound(
                subject = subject,
                mode = MonitorMode.SLAVE,
            )
        }
    }

    /**
     * If a device is already discovered for the subject, or there are no peers at all, MASTER is
     * emitted directly. Only when peers exist but none matches the subject does the UI get the
     * peer list; startMonitoringWithDevice takes a subject and one such device.
     */
    private fun resolveMasterMonitoring(subject: Subject) {
        launch {
            val connectedDevice = deviceDiscoveryFlow.findDiscoveryDevice(subject.id)
            if (connectedDevice != null) {
                mutableSelectMonitorState.value = SelectMonitorSubjectState.DeviceWithSubjectFound(
                    subject = subject,
                    mode = MonitorMode.MASTER,
                )
            } else {
                val peerDevices = deviceDiscoveryFlow.listPeerDevices()
                if (peerDevices.isEmpty()) {
                    mutableSelectMonitorState.value = SelectMonitorSubjectState.DeviceWithSubjectFound(
                        subject = subject,
                        mode = MonitorMode.MASTER,
                    )
                } else {
                    mutableSelectMonitorState.value = SelectMonitorSubjectState.CallToMonitorSubjects(
                        subject = subject,
                        devices = peerDevices,
                    )
                }
            }
        }
    }

    /**
     * Not launched, so it runs inside the caller's coroutine. A device found for the subject gives
     * SubjectAlreadyInUse with that device's name and id. Otherwise, active discovery gives
     * MultiSubjectInUse, and inactive discovery gives SLAVE.
     */
    private fun startMonitoringSubject(subject: Subject) {
        val connectedDevice = deviceDiscoveryFlow.findDiscoveryDevice(subject.id)
        if (connectedDevice != null) {
            Timber.d("Subject already in use")
            mutableSelectMonitorState.value = SelectMonitorSubjectState.SubjectAlreadyInUse(
                deviceName = connectedDevice.deviceName,
                subject = subject,
                deviceId = connectedDevice.deviceId,
            )
        } else {
            Timber.d("Subject not in use - starting monitoring")

            if (deviceDiscoveryFlow.isDiscoveryActive()) {
                mutableSelectMonitorState.value = SelectMonitorSubjectState.MultiSubjectInUse
            } else {
                mutableSelectMonitorState.value = SelectMonitorSubjectState.DeviceWithSubjectFound(
                    subject = subject,
                    mode = MonitorMode.SLAVE,
                )
            }
        }
    }

    sealed class SubjectsState {
        object Idle : SubjectsState()
        object Loading : SubjectsState()
        object LoadingSubjects : SubjectsState()
        object DeletingSubject : SubjectsState()
        object SavingSubject : SubjectsState()
        /**
         * Holds the same list that refreshSubjects stores in subjects.
         */
        data class SubjectsFound(val subjects: List<SubjectWithState>) : SubjectsState()
        object OpenPhotoGallery : SubjectsState()
        data class PhotoFileCreated(val uri: Uri) : SubjectsState()
        object NoGroupError : SubjectsState()
        object GetSubjectsError : SubjectsState()
        object DeleteSubjectError : SubjectsState()
        object SubjectSaved : SubjectsState()
        object SaveSubjectError : SubjectsState()
        object Error : SubjectsState()
        /**
         * Only refreshSubjects passes true; the save and delete paths pass false.
         */
        data class NoInternetError(val forceLoadingSubjects: Boolean) : SubjectsState()
    }

    /**
     * Outcomes of choosing how to monitor a subject. DeviceWithSubjectFound carries the
     * MonitorMode chosen by the master, slave or device-pick path.
     */
    sealed class SelectMonitorSubjectState {
        object Loading : SelectMonitorSubjectState()
        data class DeviceWithSubjectFound(val subject: Subject, val mode: MonitorMode) : SelectMonitorSubjectState()
        data class CallToMonitorSubjects(val subject: Subject, val devices: List<DiscoveryDevice>) : SelectMonitorSubjectState()
        data class SubjectAlreadyInUse(val deviceName: String, val subject: Subject, val deviceId: String) : SelectMonitorSubjectState()
        object MultiSubjectInUse : SelectMonitorSubjectState()
    }
}
