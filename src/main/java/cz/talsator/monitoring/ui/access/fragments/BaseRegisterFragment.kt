/*
 * Runs a registration screen: it binds shared email and password inputs and a Google sign-up
 * button onto a subclass's root view, sends user input to AccountVM, and reacts to its access
 * states. Text changes go to validation calls, and the register button or the Done key goes to
 * submitRegistration. Each observed access state drives the loading display through the abstract
 * showLoading, analytics events, dialogs and password saving through the GoogleAccessHelper built
 * in onViewCreated. The loggedIn flag is filled from canShowSaleScreenState and passed into
 * LoginSuccessDialog.
 */
package cz.talsator.monitoring.ui.access.fragments

import android.os.Bundle
import android.view.View
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.maskPassword
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.doOnDoneButton
import cz.talsator.monitoring.extensions.doAfterTextChanged
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.getTextString
import cz.talsator.monitoring.helpers.GoogleAccessHelper
import cz.talsator.monitoring.network.models.LoginType
import cz.talsator.monitoring.ui.access.AccessActivity
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.access.BaseAccessFragment
import cz.talsator.monitoring.ui.dialogs.LoginSuccessDialog
import cz.talsator.monitoring.ui.dialogs.RegisterSuccessDialog
import androidx.viewbinding.ViewBinding
import viewbinding.RegisterFragmentBinding2
import viewbinding.SignUpGoogleBinding

abstract class BaseRegisterFragment<Views : ViewBinding> : BaseAccessFragment<Views>() {

    /**
     * Stays null until bindViews runs; while null, registerInputsViews skips its block, so none of
     * the input views are touched.
     */
    private var mergeRegisterInputs: RegisterFragmentBinding2? = null
    private var mergeSocialRegister: SignUpGoogleBinding? = null

    private var loggedIn = false // true if user can see sale dialog screen

    /**
     * Called for every non-null accessState emission. The loading indicator is updated first for
     * each state, and then only the listed states fire events or dialogs; progress states such as
     * Registering fall into else and affect loading alone.
     */
    private fun handleAccessState(state: AccountVM.AccessState) {
        updateLoadingState(state)

        views {
            when (state) {
                is AccountVM.AccessState.Logged -> {
                    logEvent("login", LoginType.EMAIL)
                    showDialog(
                        LoginSuccessDialog(loggedIn)
                    )
                }
                is AccountVM.AccessState.LoggedViaSocial -> {
                    logEvent("login", state.loginType)
                    showDialog(
                        LoginSuccessDialog(
                            loggedIn
                        )
                    )
                }
                is AccountVM.AccessState.Registered -> {
                    logEvent("sign_up", LoginType.EMAIL)
                    // No dialog here: the credentials go to the helper. The only
                    // RegisterSuccessDialog in this code is shown from a callback passed to
                    // GoogleAccessHelper in onViewCreated.
                    googleHelper.savePassword(
                        state.email,
                        state.password
                    )
                }
                AccountVM.AccessState.RegistrationError -> {
                    logEvent("registration_unsuccessful")
                    showErrorDialog(
                        R.string.error_registration_shared
                    )
                }
                AccountVM.AccessState.NoInternetError -> {
                    // Retrying reads the fields again, so whatever the user has typed since the
                    // failure is submitted.
                    showNoInternetDialog {
                        submitRegistration()
                    }
                }
                else -> Unit
            }
        }
    }

    private fun registerInputsViews(block: RegisterFragmentBinding2.() -> Unit) {
        mergeRegisterInputs?.let(block)
    }

    /**
     * Logs the attempt before checking the bindings, so the event is sent even when
     * registerInputsViews skips the submit.
     */
    private fun submitRegistration() {
        logEvent("sign_up")
        registerInputsViews {
            hideKeyboard()
            // Both password fields go to the view model, which compares them. The trial flag is
            // false when the host activity is not an AccessActivity.
            viewModel.registerWithEmail(
                inputEmail.getTextString(),
                inputPassword.getTextString(),
                inputConfirmPassword.getTextString(),
                (activity as? AccessActivity)?.isTrialUser ?: false
            )
        }
    }

    /**
     * Maps each state to the loading UI. For example, Registering gives showProgress true with
     * activity_registration_confirmation, while Logged or any error gives false with null text.
     * The three states are distinct, so the order of the when branches does not change the result.
     */
    private fun updateLoadingState(state: AccountVM.AccessState) {
        val loggingViaEmail = state == AccountVM.AccessState.LoggingViaEmail
        val registering = state == AccountVM.AccessState.Registering
        val loggingViaGoogle = state == AccountVM.AccessState.LoggingViaGoogle
        val showProgress = registering || loggingViaGoogle || loggingViaEmail
        val loadingText = when {
            loggingViaEmail -> R.string.activity_logging_in
            registering -> R.string.activity_registration_confirmation
            loggingViaGoogle -> R.string.activity_logging_in_with_google
            else -> null
        }
        showLoading(showProgress, loadingText)
    }

    abstract fun showLoading(visible: Boolean, loadingText: Int?)

    private fun bindListeners() {
        registerInputsViews {
            viewModel.accessState.observeNonNull(viewLifecycleOwner, ::handleAccessState)
            viewModel.emailState.observeNonNull(viewLifecycleOwner) { state ->
                showEmailState(state, inputEmailLayout)
            }
            viewModel.passwordState.observeNonNull(viewLifecycleOwner) { state ->
                showPasswordState(state, inputPasswordLayout, inputConfirmPasswordLayout)
            }
            // loggedIn changes only here, so it stays false, and LoginSuccessDialog gets false,
            // until this observer receives a value.
            viewModel.canShowSaleScreenState.observeNonNull(viewLifecycleOwner) { loggedIn = it }
            viewModel.checkCanShowSaleScreen()
            inputEmail.doAfterTextChanged { viewModel.validateEmail(inputEmail.getTextString()) }
            inputPassword.doAfterTextChanged { viewModel.validatePassword(inputPassword.getTextString()) }
            // Unlike the password field, which validates only itself, the confirm field sends both
            // values so the match is checked again.
            inputConfirmPassword.doAfterTextChanged {
                viewModel.validatePassword(
                    inputPassword.getTextString(),
                    inputConfirmPassword.getTextString()
                )
            }
            inputPassword.maskPassword()
            inputConfirmPassword.maskPassword()
            inputConfirmPassword.doOnDoneButton { submitRegistration() }
            register.setSafeClickListener {
                submitRegistration()
            }
        }
        socialRegisterViews {
            signUpGoogle.setSafeClickListener { googleHelper.signUp() }
        }
    }

    private fun socialRegisterViews(block: SignUpGoogleBinding.() -> Unit) {
        mergeSocialRegister?.let(block)
    }

    /**
     * Both bindings are made from the same root, so the subclass layout must hold both sets of
     * views; ViewBinding's bind fails if the required views are missing.
     */
    protected fun bindViews(root: View) {
        mergeRegisterInputs = RegisterFragmentBinding2.bind(root)
        mergeSocialRegister = SignUpGoogleBinding.bind(root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created again for each new view, so the helper uses the current activity. Its callbacks
        // send a Google result to loginWithGoogle and an email with password to loginWithEmail,
        // and they show the registration success dialog or a generic error dialog.
        googleHelper = GoogleAccessHelper(
            requireActivity(),
            { viewModel.loginWithGoogle(it) },
            { email, password -> viewModel.loginWithEmail(email, password) },
            { showDialog(RegisterSuccessDialog()) },
            { showErrorDialog() }
        )

        // Must run after googleHelper is assigned, since the Google sign-up listener and the
        // Registered branch both use it; it also relies on bindViews having been called
        // earlier, because without the bindings the input and social blocks are skipped silently
        // and nothing is observed.
        bindListeners()
    }

}
