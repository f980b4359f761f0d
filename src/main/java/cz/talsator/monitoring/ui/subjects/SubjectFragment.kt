/*
 * Lets the user create a subject, or edit one passed in its arguments, by choosing a name and an
 * avatar page in a pager. The activity-scoped SubjectsVM drives the flow. Its states toggle the
 * loading overlay, start the camera or gallery launchers, and close the screen once a save
 * succeeds. Photo results come back through the two launchers, are stored as the view model's
 * photoUri and are shown on the pager's last page. Saving first validates the form, then builds a
 * Subject from the text field and the pager position, whose index must line up with the AvatarType
 * ordinals.
 */
package cz.talsator.monitoring.ui.subjects

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContracts
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.helpers.PermissionHelper
import cz.talsator.monitoring.ui.dialogs.CustomAvatarPickerDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import viewbinding.SubjectBinding
import cz.talsator.monitoring.extensions.showNoInternetDialog

class SubjectFragment : BaseSubjectFragment<SubjectBinding>() {

    /**
     * Koin scopes this view model to the host activity, so its state and photoUri are shared with
     * anything else using it there.
     */
    private val subjectsViewModel: SubjectsVM by sharedViewModel()
    /**
     * Null means the screen creates a new subject. It is set once in onCreate from the arguments.
     */
    private var subject: Subject? = null

    private val avatarAdapter: SubjectAvatarAdapter by lazy {
        SubjectAvatarAdapter(
            onCustomAvatar = ::showAvatarPicker,
        )
    }

    /**
     * Both launchers are registered at construction because AndroidX requires registration before
     * the fragment is created. TakePicture writes to the given uri and reports only a success
     * flag.
     */
    private val takePhotoLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture(), ::onPhotoTaken)
    private val pickPhotoLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent(), ::onPhotoPicked)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subject = arguments?.getParcelable(ARG_SUBJECT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title follows the same null check as onViewCreated, so a missing argument gives the
        // new-subject title and the create flow.
        val title = if (subject == null) R.string.new_subject_clone else R.string.edit_subject_clone
        val contentView = SubjectBinding.inflate(inflater, container, false)

        return bindViewWithToolbarAndLoading(contentView, title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(subjectsViewModel) {
            observeNonNull(subjectsState, ::handleState)
        }

        withBinding {

            avatarsPager.adapter = avatarAdapter
            indicator.setViewPager(avatarsPager)

            // A null subject wires save to creation. Otherwise the fields are pre-filled and save
            // edits the given subject.
            if (subject == null) {
                bindSaveButton()
            } else {
                subject?.let(::bindSubject)
            }

            // The lambda ignores the input view and hands the binding itself to onEditorAction.
            inputSubjectName.setOnEditorActionListener { input, actionId, event ->
                onEditorAction(this, actionId, event)
            }
        }
    }

    private fun showAvatarPicker() {
        // The dialog opens at once when permissions are already granted. Otherwise it opens only
        // when the request callback runs.
        if (PermissionHelper.hasAllPermissions(requireContext())) {
            showDialog(CustomAvatarPickerDialog())
        } else {
            requestCameraAndStoragePermissions {
                showDialog(CustomAvatarPickerDialog())
            }
        }
    }

    private fun handleState(state: SubjectsVM.SubjectsState) {
        updateProgress(state)
        // Error and NoGroupError only affect the progress overlay here. No dialog or navigation
        // follows for them.
        if (state !is SubjectsVM.SubjectsState.Error && state !is SubjectsVM.SubjectsState.NoGroupError) {
            when (state) {
                is SubjectsVM.SubjectsState.PhotoFileCreated -> {
                    // The state is reset before launching, so the same PhotoFileCreated is not
                    // handled again and the camera is not opened twice. The gallery branch does
                    // the same.
                    subjectsViewModel.resetState()
                    takePhotoLauncher.launch(state.uri)
                }
                is SubjectsVM.SubjectsState.OpenPhotoGallery -> {
                    subjectsViewModel.resetState()
                    pickPhotoLauncher.launch("image/*")
                }

                is SubjectsVM.SubjectsState.SubjectSaved -> {
                    // Runs in a coroutine so that, if the back press throws, it can wait 2000 ms
                    // and retry once. A second failure is not caught.
                    launch {
                        try {
                            activity?.onBackPressed()
                        } catch (e: Exception) {
                            delay(2000)
                            activity?.onBackPressed()
                        }
                    }
                }

                is SubjectsVM.SubjectsState.NoInternetError -> {
                    showNoInternetDialog(R.string.confirm_button_title)
                }
                else -> Unit
            }
        }
    }

    private fun onPhotoPicked(uri: Uri?) {
        uri?.let {
            subjectsViewModel.photoUri = it
            showPhoto(it)
        }
    }

    /**
     * Example: SavingSubject shows the overlay with the confirmation text, Loading shows it with
     * no text, and any other state hides it.
     */
    private fun updateProgress(state: SubjectsVM.SubjectsState) {
        val isSubjectLoading = state is SubjectsVM.SubjectsState.SavingSubject
        setLoading(
            isSubjectLoading || state is SubjectsVM.SubjectsState.Loading,
            if (isSubjectLoading) R.string.activity_child_edit_confirmation else null,
        )
    }

    private fun showPhoto(uri: Uri) {
        withBinding {
            // The pager clamps Int.MAX_VALUE to its last page. The adapter then gets the uri, and
            // that page is redrawn.
            avatarsPager.currentItem = Int.MAX_VALUE
            avatarAdapter.avatar = uri
            avatarAdapter.notifyItemChanged(avatarsPager.currentItem)
        }
    }

    private fun bindSubject(subject: Subject) {
        withBinding {
            inputSubjectName.setText(subject.name)
            // The page index is the AvatarType ordinal, the same mapping that validateForm and
            // both save methods read back. Smooth scrolling is off.
            avatarsPager.setCurrentItem(subject.avatarType.ordinal, false)

            save.setOnClickListener {
                onSaveClicked(subject, this, it)
            }
        }
    }

    private fun bindSaveButton() {
        withBinding {
            save.setOnClickListener {
                onNewSubjectSaveClicked(this, it)
            }
        }
    }

    /**
     * TakePicture returns only a flag, so the shown uri comes from the view model. On failure the
     * view model is asked to delete the prepared photo file.
     */
    private fun onPhotoTaken(success: Boolean) {
        if (success) {
            subjectsViewModel.photoUri?.let { showPhoto(it) }
        } else {
            subjectsViewModel.deletePhotoFile()
        }
    }

    /**
     * Shows an error dialog and returns false on the first failing rule, checked in this order: an
     * empty name, then a CUSTOMIZABLE avatar with no photoUri.
     */
    private fun validateForm(): Boolean {
        var isValid = false
        withBinding {
            val name = "${inputSubjectName.text}"
            // The pager must not have more pages than AvatarType has values, or this index lookup
            // throws.
            val avatarType = AvatarType.values()[avatarsPager.currentItem]

            if (name.isEmpty()) {
                showErrorDialog(R.string.child_missing_name)
            } else if (avatarType == AvatarType.CUSTOMIZABLE && subjectsViewModel.photoUri == null) {
                showErrorDialog(R.string.child_missing_custom_data)
            } else {
                isValid = true
            }
        }
        return isValid
    }

    private fun onSaveClicked(subject: Subject, contentView: SubjectBinding, view: View) {
        if (validateForm()) {
            // copy keeps every other field of the edited subject. Only the name and the avatar
            // type come from the form.
            subjectsViewModel.editSubject(
                subject.copy(
                    name = "${binding?.inputSubjectName?.text}",
                    avatarType = AvatarType.values()[contentView.avatarsPager.currentItem],
                )
            )
        }
    }

    private fun onNewSubjectSaveClicked(contentView: SubjectBinding, view: View) {

        if (validateForm()) {
            subjectsViewModel.createSubject(
                Subject(
                    "",
                    name = "${binding?.inputSubjectName?.text}",
                    avatarType = AvatarType.values()[contentView.avatarsPager.currentItem],
                )
            )
        }
    }

    /**
     * Always returns true, so the editor action is consumed whether or not it was Enter or Next.
     */
    private fun onEditorAction(contentView: SubjectBinding, actionId: Int, event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_NEXT) {
            hideKeyboard()
            contentView.inputSubjectName.clearFocus()
        }

        return true
    }

    companion object {

        private const val ARG_SUBJECT = "subject"

        // Builds the arguments bundle for editing the given subject
        fun createArguments(subject: Subject) = Bundle().apply {
            putParcelable(ARG_SUBJECT, subject)
        }
    }
}
