/*
 * Holds the login behaviour shared by fragments whose layout contains the email/password inputs
 * and the Google sign-in button. Text edits feed validation, and the login button, keyboard done
 * action and no-internet retry all submit credentials to the view model. The view model's
 * accessState, observed for the view's lifetime, drives the loading indicator, analytics events,
 * toasts and dialogs. A GoogleAccessHelper created per view routes token and saved-account results
 * back into the view model's login calls. Subclasses must call bindRootViews before this class's
 * onViewCreated runs, or every listener setup silently does nothing.
 */
package cz.talsator.monitoring.ui.access.fragments

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.viewbinding.ViewBinding
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.maskPassword
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.doOnDoneButton
import cz.talsator.monitoring.extensions.doAfterTextChanged
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.getTextString
import cz.talsator.monitoring.helpers.GoogleAccessHelper
import cz.talsator.monitoring.network.models.LoginType
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.access.BaseAccessFragment
import cz.talsator.monitoring.ui.access.PasswordActivity
import cz.talsator.monitoring.ui.dialogs.LoginSuccessDialog
import viewbinding.LoginFragmentBinding
import viewbinding.SignInGoogleBinding
import cz.talsator.monitoring.extensions.showToast

abstract class BaseLoginFragment<Views: ViewBinding> : BaseAccessFragment<Views>() {
    /**
     * Stays null until bindRootViews runs; the with* helpers skip their action while it is null.
     */
    private var loginInputs: LoginFragmentBinding? = null
    private var socialLoginViews: SignInGoogleBinding? = null
    abstract fun showLoading(visibility: Boolean, @StringRes message: Int?)
    /**
     * Mirrors canShowSaleScreenState and is handed to LoginSuccessDialog after a social login.
     */
    private var loadingVisible = false

    private fun withLoginInputs(action: LoginFragmentBinding.() -> Unit) {
        loginInputs?.let(action)
    }

    private fun withSocialLoginViews(action: SignInGoogleBinding.() -> Unit) {
        socialLoginViews?.let(action)
    }

    /**
     * Reads the field text at call time, so a retry sends whatever is currently typed.
     */
    private fun submitCredentials() = withLoginInputs {
        viewModel.loginWithEmail(inputEmail.getTextString(), inputPassword.getTextString())
        hideKeyboard()
    }

    /**
     * Loading is updated first for every state, so success and error states also hide the
     * indicator.
     */
    private fun handleAccessState(accessState: AccountVM.AccessState) {
        updateLoadingState(accessState)
        when (accessState) {
            is AccountVM.AccessState.LoggedViaSocial -> {
                logEvent("login", accessState.loginType)
                showDialog(LoginSuccessDialog(loadingVisible))
            }
            is AccountVM.AccessState.Logged -> {
                logEvent("login", LoginType.EMAIL)
                // No dialog here; the helper's onSavePassword callback shows LoginSuccessDialog.
                googleHelper.savePassword(accessState.email, accessState.password)
            }
            AccountVM.AccessState.LoginError -> {
                logEvent("login_unsuccessful")
                requireContext().showToast(R.string.error_login_shared)
            }
            // The retry always resubmits email credentials, even if the failed attempt was a
            // Google login.
            AccountVM.AccessState.NoInternetError -> showNoInternetDialog { submitCredentials() }
            else -> Unit
        }
    }

    /**
     * For example, LoggingViaGoogle gives visible with activity_logging_in_with_google; any state
     * other than the two logging states hides it with a null message.
     */
    private fun updateLoadingState(accessState: AccountVM.AccessState) {
        val loggingWithEmail = accessState == AccountVM.AccessState.LoggingViaEmail
        val loggingWithGoogle = accessState == AccountVM.AccessState.LoggingViaGoogle
        showLoading(
            visibility = loggingWithEmail || loggingWithGoogle,
            message = when {
                loggingWithEmail -> R.string.activity_logging_in
                loggingWithGoogle -> R.string.activity_logging_in_with_google
                else -> null
            }
        )
    }

    private fun setupListeners() = withLoginInputs {
        // Bound to viewLifecycleOwner so observers are removed when the view is destroyed, not
        // when the fragment is.
        viewLifecycleOwner.observeNonNull(viewModel.accessState) { handleAccessState(it) }
        viewLifecycleOwner.observeNonNull(viewModel.emailState) { showEmailState(it, inputEmailLayout) }
        viewLifecycleOwner.observeNonNull(viewModel.passwordState) { showPasswordState(it, inputPasswordLayout) }
        viewLifecycleOwner.observeNonNull(viewModel.canShowSaleScreenState) { loadingVisible = it }
        inputEmail.doAfterTextChanged { viewModel.validateEmail(inputEmail.getTextString()) }
        inputPassword.doAfterTextChanged { viewModel.validatePassword(inputPassword.getTextString()) }
        inputPassword.maskPassword()
        inputPassword.doOnDoneButton { submitCredentials() }
        login.setSafeClickListener { submitCredentials() }
        resetPassword.setSafeClickListener {
            startActivity(
                PasswordActivity::class.java,
                PasswordActivity.createArguments(PasswordActivity.PasswordMode.RESET)
            )
        }
    }.let {
        // withLoginInputs returns Unit either way, so this runs even when the login input bindings
        // are null.
        withSocialLoginViews { signInGoogle.setSafeClickListener { googleHelper.signIn() } }
    }

    /**
     * Both bindings are taken from the same root.
     */
    protected fun bindRootViews(root: View) {
        loginInputs = LoginFragmentBinding.bind(root)
        socialLoginViews = SignInGoogleBinding.bind(root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new helper is built on every view creation; any error sends the activity back.
        googleHelper =
            GoogleAccessHelper(
                activity = requireActivity(),
                onTokenSuccess = { viewModel.loginWithGoogle(it) },
                onAccountSuccess = { email, password -> viewModel.loginWithEmail(email, password) },
                onSavePassword = { showDialog(LoginSuccessDialog()) },
                onError = { activity?.onBackPressed() },
            )
        // Runs after googleHelper is assigned, because observing accessState can deliver a current
        // Logged value at once, and handling it calls googleHelper.savePassword.
        setupListeners()
    }
}
