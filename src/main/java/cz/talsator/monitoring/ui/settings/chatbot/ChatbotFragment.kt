/*
 * Runs a feedback chat screen where the user types a message, optionally adds an email and an
 * image, and sends them through the shared ChatbotVM. Every outcome comes back as a FeedbackState
 * on viewModel.feedbackState. That state drives the loading overlay, toasts, dialogs and the
 * gallery or camera launchers. A chosen image ends up in viewModel.photoUri and is previewed in
 * the message field.
 */
package cz.talsator.monitoring.ui.settings.chatbot

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.getTrimmedText
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.loadImageFromUri
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.helpers.PermissionHelper
import cz.talsator.monitoring.ui.dialogs.FeedbackDialog
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotVM.FeedbackState
import cz.talsator.monitoring.ui.settings.fragments.BaseSettingsFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber
import viewbinding.ChatbotFragmentBinding
import cz.talsator.monitoring.extensions.showToast

class ChatbotFragment : BaseSettingsFragment<ChatbotFragmentBinding>() {

    /**
     * Scoped to the hosting activity, so ChatbotImagePickerDialog gets this same instance and its
     * choice reaches the state observed here.
     */
    private val viewModel: ChatbotVM by sharedViewModel()
    /**
     * Lazy because requireContext() throws until the fragment is attached.
     */
    private val adapter by lazy { ChatbotAdapter(requireContext()) }
    /**
     * Both launchers are registered while the fragment is constructed, since the Activity Result
     * API requires this before the fragment starts. GetContent returns null when the user cancels.
     */
    private val galleryLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> onImagePicked(uri) }
    private val cameraLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.TakePicture()) { success -> onCameraResult(success) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return bindViewWithToolbarAndLoading(binding = ChatbotFragmentBinding.inflate(inflater), titleRes = R.string.feedback_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        withBinding {
            // Registered users are not asked for an email, so the field is hidden when registered
            // is true.
            observeNonNull(viewModel.registered) { registered ->
                emailLayout.isVisible = !registered
            }
            observeNonNull(viewModel.feedbackState) { state -> onFeedbackStateChanged(feedbackState = state) }
            // Only full data-set changes call onChanged; range notifications such as single
            // inserts do not scroll the list.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    messagesList.scrollToPosition(adapter.itemCount - 1)
                }
            })
            messagesList.adapter = adapter
            sendButton.setOnClickListener { submitFeedback() }
            messageLayout.setEndIconOnClickListener { openImagePicker() }
        }
    }

    private fun openImagePicker() {
        // The picker needs camera and storage access. It opens at once only when every permission
        // is already held, and otherwise from the callback of the permission request.
        if (PermissionHelper.hasAllPermissions(requireContext())) {
            showDialog(ChatbotImagePickerDialog())
        } else {
            requestCameraAndStoragePermissions({ showDialog(ChatbotImagePickerDialog()) })
        }
    }

    private fun onFeedbackStateChanged(feedbackState: FeedbackState) {
        Timber.d("Feedback state = $feedbackState")

        showSendingState(feedbackState)
        // Every state but the work under way is acted on once, so a recreated view does not
        // launch or show it again.
        if (feedbackState !is FeedbackState.Sending && feedbackState !is FeedbackState.LoadingImage &&
            feedbackState !is FeedbackState.Idle) {
            viewModel.resetState()
        }
        withBinding {
            // Idle, Sending and LoadingImage fall through to the empty branch and only affect the
            // overlay set above. Resetting first is harmless because the when reads the local
            // parameter.
            when (feedbackState) {
                FeedbackState.EmptyMessage -> requireContext().showToast(R.string.feedback_empty_message)
                FeedbackState.WrongEmailFormat -> requireContext().showToast(R.string.email_wrong_format)
                FeedbackState.EmptyEmail -> requireContext().showToast(R.string.email_cannot_be_empty)
                FeedbackState.SuccessfullySent -> showDialog(FeedbackDialog())
                FeedbackState.Error -> showErrorDialog()
                // Retrying resubmits whatever is currently in the inputs.
                FeedbackState.NoInternet -> showNoInternetDialog { submitFeedback() }
                FeedbackState.OpenPhotoGallery -> galleryLauncher.launch("image/*")
                is FeedbackState.PhotoFileCreated -> cameraLauncher.launch(feedbackState.uri)
                else -> { }
            }
        }

    }

    private fun onImagePicked(uri: Uri?) {
        // A null uri means the pick was cancelled, so any earlier photoUri stays in place.
        if (uri != null) {
            viewModel.photoUri = uri
            binding?.messageInput?.loadImageFromUri(uri, size = 120)
        }
    }

    private fun showSendingState(feedbackState: FeedbackState) {
        val isSending = feedbackState is FeedbackState.Sending
        val isImageLoading = feedbackState is FeedbackState.LoadingImage
        // Example: LoadingImage gives isLoading true with no message, Sending gives true with the
        // sending text, and any other state hides the overlay.
        setLoading(isLoading = isSending || isImageLoading, messageRes = if (isSending) R.string.activity_sending_feedback else null)
    }

    private fun submitFeedback() {
        hideKeyboard()
        withBinding {
            // Both fields are trimmed and sent even when the email field is hidden. The outcome
            // comes back only through feedbackState.
            viewModel.sendFeedback(message = messageInput.getTrimmedText(), email = emailInput.getTrimmedText())
        }
    }

    private fun onCameraResult(success: Boolean) {
        // The preview is loaded from viewModel.photoUri, so it must still hold the uri the camera
        // wrote to. A failed or cancelled capture drops it instead.
        if (success && viewModel.photoUri != null) {
            binding?.messageInput?.loadImageFromUri(viewModel.photoUri!!, size = 120)
        } else {
            // get rid of the uri
            viewModel.deletePhotoIfPresent()
        }
    }
}
