/*
 * Shared base for the access fragments, holding their AccountVM and mapping its email and password
 * validation states onto error messages of TextInputLayout fields. Mode changes are forwarded to
 * the hosting AccessActivity.
 */
package cz.talsator.monitoring.ui.access

import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputLayout
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.clearError
import cz.talsator.monitoring.extensions.setErrorResource
import cz.talsator.monitoring.extensions.setFormattedError
import cz.talsator.monitoring.helpers.GoogleAccessHelper
import cz.talsator.monitoring.ui.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseAccessFragment<Views: ViewBinding> : BaseFragment<Views>() {

    /**
     * A subclass must assign this before first use, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var googleHelper: GoogleAccessHelper

    protected val viewModel: AccountVM by viewModel()

    protected fun showEmailState(emailState: AccountVM.EmailState,
                                 inputEmailLayout: TextInputLayout) {
        when (emailState) {
            AccountVM.EmailState.EmptyEmail -> {
                inputEmailLayout.setErrorResource(R.string.email_cannot_be_empty)
            }
            AccountVM.EmailState.WrongFormat -> {
                inputEmailLayout.setErrorResource(R.string.email_wrong_format)
            }
            AccountVM.EmailState.Valid -> {
                inputEmailLayout.clearError()
            }
        }
    }

    /**
     * The confirm layout is optional, and when it is null, NotMatch changes nothing. Only Valid
     * clears errors, and only NotMatch touches the confirm field, so a too-short or too-long
     * password leaves any earlier confirm error in place.
     */
    protected fun showPasswordState(
        passwordState: AccountVM.PasswordState,
        inputPasswordLayout: TextInputLayout,
        inputConfirmPasswordLayout: TextInputLayout? = null
    ) = withBinding {
        when (passwordState) {
            AccountVM.PasswordState.Valid -> {
                inputConfirmPasswordLayout?.clearError()
                inputPasswordLayout.clearError()
            }
            AccountVM.PasswordState.NotMatch -> {
                inputConfirmPasswordLayout?.setErrorResource(
                    R.string.error_message_passwords
                )
            }
            AccountVM.PasswordState.TooShort -> {
                // The number is passed as the format argument of the message resource.
                inputPasswordLayout.setFormattedError(
                    R.string.incorrect_entry_too_short,
                    8
                )
            }
            AccountVM.PasswordState.TooLong -> {
                inputPasswordLayout.setFormattedError(
                    R.string.incorrect_entry_too_long,
                    50
                )
            }
        }
    }

    protected fun switchAccessMode(mode: AccountVM.AuthMode) {
        (activity as? AccessActivity)?.run {
            switchMode(mode)
        }
    }
}
