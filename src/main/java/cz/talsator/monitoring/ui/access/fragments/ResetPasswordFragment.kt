/*
 * Shows a form where the user enters an email to request a password reset. Each text edit is
 * validated by the view model, and its email state is shown on the input layout. The button logs
 * an event, hides the keyboard and passes the current email to the view model. Access-state
 * changes drive the loading overlay and the success toast, error toast or retry dialog.
 */
package cz.talsator.monitoring.ui.access.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.doAfterTextChanged
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.showToast
import cz.talsator.monitoring.extensions.getTextString
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.access.BaseAccessFragment
import viewbinding.ResetPasswordFragmentBinding

class ResetPasswordFragment : BaseAccessFragment<ResetPasswordFragmentBinding>() {

    /**
     * Loading is on only while the state is ResettingPassword, so any other state, including
     * errors, clears it.
     */
    private fun renderAccessState(accessState: AccountVM.AccessState) {
        setLoading(
            accessState is AccountVM.AccessState.ResettingPassword,
            R.string.activity_reset_password
        )
        withBinding {
            when (accessState) {
                AccountVM.AccessState.NoInternetError -> {
                    // The retry action calls sendResetRequest again, which reads the email text at
                    // that moment rather than reusing the earlier value.
                    showNoInternetDialog { sendResetRequest() }
                }
                AccountVM.AccessState.ResetPasswordError -> {
                    requireContext().showToast(R.string.error_reset_password_shared)
                }
                AccountVM.AccessState.ResetPassword -> {
                    requireContext().showToast(R.string.success_reset_password_shared)
                }
                else -> Unit
            }
        }
    }

    /**
     * The button and the retry dialog both come here, so every attempt is logged.
     */
    private fun sendResetRequest() {
        logEvent("password_reset_request")
        withBinding {
            hideKeyboard()
            viewModel.resetPassword(inputEmail.getTextString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return bindViewWithToolbarAndLoading(
            ResetPasswordFragmentBinding.inflate(inflater, container, false),
            R.string.rest_password_title
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        withBinding {
            // Observers are set up here, after onCreateView has built the binding.
            observeNonNull(viewModel.accessState, ::renderAccessState)
            observeNonNull(viewModel.emailState) { showEmailState(it, inputEmailLayout) }

            // Every edit revalidates the whole field text.
            inputEmail.doAfterTextChanged {
                viewModel.validateEmail(inputEmail.getTextString())
            }

            resetPassword.setOnClickListener {
                sendResetRequest()
            }
        }
    }
}
