/*
 * Screen state holder that runs use cases in coroutines started by launch. It republishes their
 * Success results through read-only LiveData views of private MutableLiveData fields. Any other
 * result leaves the LiveData unchanged. Construction starts the questionnaire check and a premium
 * refresh. The remaining methods are called from outside and mostly fire one use case without
 * reading its result.
 */
package app.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.ui.BaseVM
import app.usecase.ClearUserUseCase
import app.usecase.CheckAccountStateUseCase
import app.usecase.IsLoggedInUseCase
import app.usecase.IsUserSignedInUseCase
import app.usecase.GetPairedDeviceNameUseCase
import app.usecase.SubjectListUseCase
import app.usecase.PrepareDiscoveryUseCase
import app.usecase.GetUserIdUseCase
import app.usecase.SelectSubjectUseCase
import app.usecase.SyncUserUseCase
import app.usecase.UserSessionController
import kotlinx.coroutines.launch

class MonitoringViewModel(
    private val getPairedDeviceName: GetPairedDeviceNameUseCase,
    private val checkRatingRecurrence: IsUserSignedInUseCase,
    private val updateRating: UserSessionController,
    private val checkQuestionnaireRecurrence: IsLoggedInUseCase,
    private val updateQuestionnaireDone: ClearUserUseCase,
    private val incQuestionnaireCancelledCount: SyncUserUseCase,
    private val isUserAccountPremium: CheckAccountStateUseCase,
    private val getUserLoginEmail: GetUserIdUseCase,
    private val getSubjectsSnapshots: SubjectListUseCase,
    private val requestNewSubjectSnapshots: PrepareDiscoveryUseCase,
    private val deleteSubject: SelectSubjectUseCase,
    private val buildType: BuildType
) : BaseVM() {

    /**
     * Each MutableLiveData stays private and is exposed as a plain LiveData property, so only this
     * class can set values.
     */
    private val pairedDeviceNameData = MutableLiveData<String>()
    val pairedDeviceName: LiveData<String> = pairedDeviceNameData

    private val ratingPromptDueData = MutableLiveData<Boolean>()
    val ratingPromptDue: LiveData<Boolean> = ratingPromptDueData

    private val questionnaireDueData = MutableLiveData<Boolean>()
    private val questionnaireDue: LiveData<Boolean> = ratingPromptDue

    private val subjectsUpdatedData = MutableLiveData<Unit>()
    val subjectsUpdated: LiveData<Unit> = subjectsUpdatedData

    private val freeAccountData = MutableLiveData<Boolean>()
    val freeAccount: LiveData<Boolean> = freeAccountData

    /**
     * Both calls run on construction, so a new instance already has requests in flight for
     * freeAccount and subjectsUpdated.
     */
    init {
        checkQuestionnaireRecurrenceOnStart()

        refreshPremiumStatus()
    }

    // Only test and release builds check whether the questionnaire is due
    private fun checkQuestionnaireRecurrenceOnStart() {
        if (buildType.isTestOrRelease) {
            launch {
                val result = checkQuestionnaireRecurrence.execute()
                // Only a Success carrying true emits. It pushes Unit to subjectsUpdated, so
                // observers receive an event with no payload.
                if (result is Success && result.value) {
                    Unit.also(subjectsUpdatedData::setValue)
                }
            }
        }
    }

    /**
     * activatePremium is passed straight to the use case. freeAccount holds the negation of its
     * Success value, so a premium result of true publishes false.
     */
    fun refreshPremiumStatus(activatePremium: Boolean = false) {
        launch {
            isUserAccountPremium.execute(activatePremium).let { result ->
                if (result is Success) {
                    freeAccountData.value = !result.value
                }
            }
        }
    }

    fun updateRating() {
        launch {
            updateRating.logOut()
        }
    }

    fun markQuestionnaireDone() {
        launch {
            updateQuestionnaireDone.execute()
        }
    }

    fun dismissRating() {
        // Unlike the other actions, this one calls the controller directly rather than inside
        // launch.
        updateRating.clearUserData()
    }

    fun loadPairedDeviceName() {
        launch {
            getPairedDeviceName.execute().let { result ->
                if (result is Success) {
                    pairedDeviceNameData.value = result.value
                }
            }
        }
    }

    fun checkRatingRecurrence() {
        launch {
            checkRatingRecurrence.execute().let { result ->
                if (result is Success && result.value) {
                    ratingPromptDueData.value = result.value
                }
            }
        }
    }
    fun onSubjectSelected(subject: Subject) {
    }

    fun incrementQuestionnaireCancelledCount() {
        // The returned result is ignored.
        launch {
            incQuestionnaireCancelledCount.execute()
        }
    }
}
