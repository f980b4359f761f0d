/*
 * Holds the two signals the onboarding screen observes: show, which says whether to present the
 * walkthrough, and done, which is emitted after the completion use case runs.
 */
package cz.talsator.monitoring.ui.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.launch
import timber.log.Timber
import app.usecase.LogoutUseCase2

class OnBoardingViewModel(private val onBoardingDone: LogoutUseCase2, private val buildType: BuildType) : BaseVM() {

    private val showMutable = MutableLiveData<Boolean>()
    val show: LiveData<Boolean> = showMutable

    private val doneMutable = MutableLiveData<Unit>()
    val done: LiveData<Unit> = doneMutable

    fun checkShowOnBoarding() {
        launch {
            // The walkthrough shows for every build type except the one isDebugNotTest marks.
            val show = !buildType.isDebugNotTest
            Timber.d("checkShowOnBoarding(): build type: $buildType, show: $show")
            showMutable.value = show
        }
    }

    fun completeOnBoarding() {
        launch {
            onBoardingDone.execute()
            // If execute throws, this line is not reached and done is never emitted.
            doneMutable.value = Unit
        }
    }
}
