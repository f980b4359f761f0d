/*
 * Lets the user send feedback made of an email, a category picked from a spinner and a message,
 * and shows the view model's submission state on screen. The send button collects the inputs and
 * passes them to FeedbackVM.submitFeedback. Each state the view model publishes comes back through
 * renderState, which toggles the loading overlay and shows field errors or result dialogs. The
 * email field also checks its format while the user types, apart from the checks made on submit.
 */
package cz.talsator.monitoring.ui.settings.feedback

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.appendRequiredMark
import cz.talsator.monitoring.extensions.getTextString
import cz.talsator.monitoring.extensions.hasValidEmail
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.setHintErrorState
import cz.talsator.monitoring.extensions.setErrorMessage
import cz.talsator.monitoring.extensions.setErrorResource
import cz.talsator.monitoring.extensions.setupMultilineInput
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.models.FeedbackCategory
import cz.talsator.monitoring.ui.dialogs.FeedbackDialog
import cz.talsator.monitoring.ui.settings.fragments.BaseSettingsFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewbinding.FeedbackFragmentBinding

class FeedbackFragment : BaseSettingsFragment<FeedbackFragmentBinding>() {

    private val viewModel by viewModel<FeedbackVM>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = bindViewWithToolbarAndLoading(FeedbackFragmentBinding.inflate(layoutInflater), R.string.settings_feedback)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each non-null state the view model emits goes to renderState.
        observeNonNull(viewModel.state, ::renderState)
        withBinding {
            setupCategories()
            inputEmail.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // This runs after every edit, so the format error appears or clears as the
                    // user types; the other two callbacks do nothing.
                    inputEmailLayout.setErrorMessage(inputEmail.hasValidEmail, getString(R.string.email_wrong_format))
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            inputEmailLayout.appendRequiredMark()

            inputFeedback.setupMultilineInput()

            sendFeedback.setOnClickListener { sendFeedback() }
        }
    }

    private fun setupCategories() {
        withBinding {
            // The spinner shows the labels from FeedbackCategory.getLabels, and sendFeedback turns
            // the selected label back into a code, so both must use the same labels.
            feedbackCategoriesSpinner.adapter = ArrayAdapter(
                requireContext(),
                R.layout.item_spinner_selected_text,
                FeedbackCategory.getLabels(requireContext())
            ).apply {
                setDropDownViewResource(R.layout.item_spinner_dropdown_text)
            }
        }
    }

    private fun sendFeedback() {
        // This is also the retry action of the no-internet dialog, and then it reads the current
        // field values again.
        hideKeyboard()
        withBinding {
            viewModel.submitFeedback(
                email = inputEmail.getTextString(),
                category = FeedbackCategory.findCodeByLabel(requireContext(), feedbackCategoriesSpinner.selectedItem.toString()),
                message = inputFeedback.getTextString(),
            )
        }
    }

    private fun renderState(state: FeedbackVM.FeedbackState) {
        // The loading overlay shows only in the Sending state, and every other state hides it.
        setLoading(state is FeedbackVM.FeedbackState.Sending, R.string.activity_sending_feedback)

        withBinding {
            when (state) {
                FeedbackVM.FeedbackState.EmptyEmail -> inputEmailLayout.setErrorResource(R.string.email_cannot_be_empty)
                FeedbackVM.FeedbackState.WrongEmailFormat -> inputEmailLayout.setErrorResource(R.string.email_wrong_format)
                // An empty message marks the feedback field's hint as an error instead of setting
                // error text.
                FeedbackVM.FeedbackState.EmptyMessage -> inputFeedback.setHintErrorState(true)
                FeedbackVM.FeedbackState.SuccessfullySent -> showDialog(FeedbackDialog())
                FeedbackVM.FeedbackState.Error -> showErrorDialog()
                // A retry calls sendFeedback again, which reads the fields afresh instead of
                // reusing the failed input.
                FeedbackVM.FeedbackState.NoInternet -> showNoInternetDialog(action = ::sendFeedback)
                else -> Unit
            }
        }
    }
}
