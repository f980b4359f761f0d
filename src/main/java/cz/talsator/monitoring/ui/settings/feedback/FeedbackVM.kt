/*
 * Validates a feedback form and, when it passes, sends it through the injected use case. Every
 * outcome is published as a FeedbackState on a LiveData that the screen observes. submitFeedback
 * runs the checks inside a coroutine and hands valid input to sendFeedbackRequest. That method
 * emits Sending before the call and a result state after it.
 */
package cz.talsator.monitoring.ui.settings.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.core.models.Feedback
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.extensions.isValid
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.launch
import app.usecase.UpdateUserProfileUseCase

class FeedbackVM(private val sendFeedbackUseCase: UpdateUserProfileUseCase) : BaseVM() {

    /**
     * Only this class writes to it; the screen reads it through the read-only state view below.
     */
    private val mutableState = MutableLiveData<FeedbackState>()
    val state: LiveData<FeedbackState> = mutableState

    fun submitFeedback(email: String, category: String, message: String) {
        launch {
            // Checks run in order and stop at the first failure, so a blank email gives EmptyEmail
            // even when the message is also blank; category is never checked.
            when {
                email.isBlank() -> mutableState.value = FeedbackState.EmptyEmail
                !isValid(email) -> mutableState.value = FeedbackState.WrongEmailFormat
                message.isBlank() -> mutableState.value = FeedbackState.EmptyMessage
                else -> sendFeedbackRequest(email, category, message)
            }
        }
    }

    private suspend fun sendFeedbackRequest(email: String, category: String, message: String) {
        mutableState.value = FeedbackState.Sending
        // Feedback is built with message, category and email in that order, which differs from
        // this method's parameter order.
        when (val result = sendFeedbackUseCase(Feedback(message, category, email))) {
            is Success -> {
                mutableState.value = FeedbackState.SuccessfullySent
            }
            is Failure -> {
                // Only NoInternetException gets its own state; any other failure cause becomes the
                // generic Error.
                mutableState.value = when (result.exception) {
                    is NoInternetException -> FeedbackState.NoInternet
                    else -> FeedbackState.Error
                }
            }
        }
    }

    sealed class FeedbackState {
        object EmptyEmail : FeedbackState()
        object WrongEmailFormat : FeedbackState()
        object EmptyMessage : FeedbackState()
        object Sending : FeedbackState()
        object SuccessfullySent : FeedbackState()
        object NoInternet : FeedbackState()
        object Error : FeedbackState()
    }
}
