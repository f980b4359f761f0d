/*
 * Lets the user change their password. The screen's inputs feed validation and the change request
 * into viewModel, and the fragment reacts to the view model's access and password states.
 * onViewCreated wires the inputs and observers, and handleAccessState maps each access state to a
 * loading indicator, a toast or a dialog.
 */
package cz.talsator.monitoring.ui.access.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.doOnDoneButton
import cz.talsator.monitoring.extensions.doAfterTextChanged
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.getTextString
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.access.BaseAccessFragment
import viewbinding.ChangePasswordFragmentBinding
import cz.talsator.monitoring.extensions.showToast

class ChangePasswordFragment : BaseAccessFragment<ChangePasswordFragmentBinding>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ChangePasswordFragmentBinding.inflate(inflater, container, false)
        // The returned view comes from the base class helper, which gets the binding and uses the
        // change-password button string as the toolbar title.
        return bindViewWithToolbarAndLoading(binding, R.string.change_password_button)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        withBinding {
            // Each access state goes to handleAccessState, and each password state is shown on
            // both the new-password and confirmation layouts.
            observeNonNull(viewModel.accessState) { handleAccessState(it) }
            observeNonNull(viewModel.passwordState) {
                showPasswordState(
                    it,
                    newPasswordLayout,
                    confirmNewPasswordLayout
                )
            }

            // Pressing Done on the new-password field validates that value alone, without the
            // confirmation.
            passwordInput.doOnDoneButton { viewModel.validatePassword(passwordInput.getTextString()) }

            // The pair is validated after every edit of the confirmation field; editing the
            // new-password field alone does not run this check.
            confirmNewPasswordInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    viewModel.validatePassword(
                        passwordInput.getTextString(),
                        confirmNewPasswordInput.getTextString()
                    )
                }
            })

            changePasswordButton.setOnClickListener { changePassword() }
        }
    }

    /**
     * Sends the old and new passwords, and the confirmation is used only in validation. The fields
     * are reread on each call, so a retry uses whatever is typed at that moment.
     */
    private fun changePassword() = withBinding {
        hideKeyboard()
        viewModel.changePassword(
            oldPasswordInput.getTextString(),
            passwordInput.getTextString()
        )
    }

    private fun handleAccessState(state: AccountVM.AccessState) {
        // The indicator is on only while the state is ChangingPassword; every other state passes
        // false.
        setLoading(
            isLoading = state == AccountVM.AccessState.ChangingPassword,
            messageRes = R.string.activity_password_change_confirmation
        )

        when (state) {
            AccountVM.AccessState.ChangedPassword -> requireContext().showToast(R.string.success_change_password_shared)
            AccountVM.AccessState.ChangePasswordError -> showErrorDialog(R.string.error_change_password_shared)
            // The dialog's retry reruns changePassword with the current field values, and states
            // not listed here show nothing.
            AccountVM.AccessState.NoInternetError -> showNoInternetDialog { changePassword() }
            else -> {
            }
        }
    }
}
