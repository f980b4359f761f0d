/*
 * A view model for a feedback form: it learns at creation whether the user is registered, holds an
 * optional attached photo, and validates and then submits a message. It reports results and screen
 * requests through feedbackState, while registered exposes the registration flag. The screen
 * starts a capture with onImagePickerOptionSelected, calls deletePhotoIfPresent when the capture
 * is cancelled, submits with sendFeedback, and calls resetState after handling a state.
 */
package cz.talsator.monitoring.ui.settings.chatbot

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.core.models.Feedback
import cz.talsator.monitoring.device.onFailure
import cz.talsator.monitoring.device.onSuccess
import cz.talsator.monitoring.extensions.EmailValidator
import cz.talsator.monitoring.helpers.ImageEncoder
import cz.talsator.monitoring.models.FeedbackCategory
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.ui.BaseVM
import app.model.PickerSource
import kotlinx.coroutines.launch
import app.usecase.IsRegisteredUserUseCase
import app.usecase.UpdateUserProfileUseCase
import app.usecase.UploadAvatarUseCase
import app.usecase.UserPhotoUriUseCase

internal class ChatbotVM(
    private val sendFeedbackUseCase: UpdateUserProfileUseCase,
    private val isUserRegisteredUseCase: IsRegisteredUserUseCase,
    private val createFeedbackImageUseCase: UserPhotoUriUseCase,
    private val deletePhotoUseCase: UploadAvatarUseCase,
    private val fileHelper: ImageEncoder
) : BaseVM() {

    private val _feedbackState = MutableLiveData<FeedbackState>()
    val feedbackState: LiveData<FeedbackState>
        get() = _feedbackState

    private val _registered = MutableLiveData<Boolean>()
    val registered: LiveData<Boolean>
        get() = _registered

    var photoUri: Uri? = null

    // The photo set before the current capture, set again if that capture is cancelled.
    private var photoUriBeforeCapture: Uri? = null

    /**
     * This flag stays false until loadRegistrationStatus succeeds. If sendFeedback runs before
     * then, or after that call fails, an e-mail address is required.
     */
    private var isRegistered = false

    init {
        loadRegistrationStatus()
    }

    private fun loadRegistrationStatus() {
        launch {
            isUserRegisteredUseCase.execute().onSuccess { status ->
                _registered.value = status
                isRegistered = status
            }
        }
    }

    /**
     * On success it posts PhotoFileCreated with the new uri and saves the previous photo so that a
     * cancel can restore it. On failure it posts Error and leaves both photo fields unchanged.
     */
    private fun captureImage() {
        launch {
            _feedbackState.value = FeedbackState.LoadingImage
            createFeedbackImageUseCase.execute()
                .onSuccess {
                    _feedbackState.value = FeedbackState.PhotoFileCreated(it)
                    photoUriBeforeCapture = photoUri
                    photoUri = it
                }
                .onFailure {
                    _feedbackState.value = FeedbackState.Error
                }
        }
    }

    private suspend fun submitFeedback(email: String, message: String) {
        _feedbackState.value = FeedbackState.Sending
        // With no photo attached, the image field is sent as an empty string.
        val encodedPhoto = photoUri?.let { fileHelper.encodeUri(it) } ?: ""
        sendFeedbackUseCase.execute(
            Feedback(
                message = message,
                category = FeedbackCategory.FEEDBACK.code,
                email = email,
                image = encodedPhoto
            )
        ).onSuccess {
            _feedbackState.value = FeedbackState.SuccessfullySent
        }.onFailure {
            // A NoInternetException becomes NoInternet, and any other failure becomes Error.
            _feedbackState.value =
                if (it is NoInternetException) FeedbackState.NoInternet
                else FeedbackState.Error
        }
    }

    fun deletePhotoIfPresent() {
        // The current uri is read before photoUri is reassigned. This way the uri passed to
        // deletePhotoUseCase is the one set by the latest capture, not the restored one.
        val current = photoUri
        photoUri = photoUriBeforeCapture
        launch {
            // Does nothing when no photo is set; photoUri goes back to the photo set before the capture.
            current?.let { uri -> deletePhotoUseCase.execute(uri) }
        }
    }

    fun resetState() {
        // Setting Idle keeps an already handled state from being acted on again when an observer
        // re-subscribes and gets the latest LiveData value.
        _feedbackState.value = FeedbackState.Idle
    }

    fun onImagePickerOptionSelected(imagePickerOption: PickerSource) {
        when (imagePickerOption) {
            PickerSource.CAMERA -> captureImage()
            PickerSource.GALLERY -> _feedbackState.value = FeedbackState.OpenPhotoGallery
        }
    }

    fun sendFeedback(message: String, email: String) {
        launch {
            // The e-mail address is only required from users who are not registered
            when {
                !isRegistered && email.isBlank() -> {
                    _feedbackState.value = FeedbackState.EmptyEmail
                }
                !isRegistered && !EmailValidator.isValid(email) -> {
                    _feedbackState.value = FeedbackState.WrongEmailFormat
                }
                message.isBlank() -> {
                    _feedbackState.value = FeedbackState.EmptyMessage
                }
                else -> submitFeedback(email, message)
            }
        }
    }

    /**
     * Every state the screen observes through feedbackState. PhotoFileCreated is the only one that
     * carries data.
     */
    sealed class FeedbackState {
        object Idle : FeedbackState()
        object LoadingImage : FeedbackState()
        data class PhotoFileCreated(val uri: Uri) : FeedbackState()
        object OpenPhotoGallery : FeedbackState()
        object EmptyEmail : FeedbackState()
        object WrongEmailFormat : FeedbackState()
        object EmptyMessage : FeedbackState()
        object Sending : FeedbackState()
        object NoInternet : FeedbackState()
        object SuccessfullySent : FeedbackState()
        object Error : FeedbackState()
    }
}
