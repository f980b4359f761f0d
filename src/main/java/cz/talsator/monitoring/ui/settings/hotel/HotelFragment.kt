/*
 * Drives a settings screen where a registered user can scan a hotel QR code or send a hotel email
 * address, while an unregistered user is offered registration. User input is forwarded to HotelVM:
 * typing in the email field triggers validation, a decoded QR value goes to parseHotel, and the
 * register button opens AccessActivity, after which registration is checked again. Three
 * view-model streams flow back into the view: email validation errors on the input layout, the
 * registered flag that toggles between the scan button and the registration group, and the hotel
 * state that drives the loading indicator and the dialogs.
 */
package cz.talsator.monitoring.ui.settings.hotel

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.integration.android.IntentIntegrator
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.clearError
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.setErrorResource
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.getTextString
import cz.talsator.monitoring.ui.access.AccessActivity
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.dialogs.FeedbackDialog
import cz.talsator.monitoring.ui.dialogs.UserLocationErrorDialog
import cz.talsator.monitoring.ui.dialogs.UserLocationSuccessDialog
import cz.talsator.monitoring.ui.settings.fragments.BaseSettingsFragment
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.EmailState
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.HotelState
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.HotelState.HotelEmailError
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.HotelState.HotelEmailSent
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.HotelState.Loading
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.HotelState.NoInternet
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.HotelState.UserLocationFailed
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.HotelState.UserLocationVerified
import cz.talsator.monitoring.ui.settings.hotel.HotelVM.HotelState.UserNotRegistered
import org.koin.android.ext.android.inject
import timber.log.Timber
import viewbinding.FragmentHotelBinding

class HotelFragment : BaseSettingsFragment<FragmentHotelBinding>() {

    private val hotelVm: HotelVM by inject()
    /**
     * Activity result launchers are registered as property initializers because registration has
     * to happen before the fragment reaches the started state; the callback passes the raw result
     * to onQrResult.
     */
    private val qrScanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onQrResult(it) }
    /**
     * Lazy so the integrator, whose prompt needs getString, is built on the first scan tap rather
     * than during construction, when the fragment is not yet attached.
     */
    private val qrIntegrator by lazy { createQrIntegrator() }
    // Re-checks the registration once the user returns from the access screen
    private val accessLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { hotelVm.checkUserRegistered() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return bindViewWithToolbarAndLoading(FragmentHotelBinding.inflate(inflater, container, false), R.string.holidays_title)
    }

    override fun onStart() {
        super.onStart()
        views {
            // Each text change validates the whole current field text, so the error on the layout
            // follows every keystroke.
            inputEmail.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    hotelVm.validateEmail(inputEmail.getTextString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        views {
            scanHotelQrCode.setOnClickListener { qrScanLauncher.launch(qrIntegrator.createScanIntent()) }
            // The send action passes the current text regardless of the last validation result;
            // any checking of it happens in the view model.
            sendHotelEmail.setOnClickListener { hotelVm.sendHotelEmail(inputEmail.getTextString()) }
            // Opens the access screen in registration mode
            register.setOnClickListener {
                accessLauncher.launch(
                    Intent(requireContext(), AccessActivity::class.java)
                        .putExtras(AccessActivity.createArguments(AccountVM.AuthMode.REGISTER, false))
                )
            }
            observeNonNull(hotelVm.emailState) { showEmailValidation(it, inputHotelEmailLayout) }
            observeNonNull(hotelVm.isUserRegistered) { updateRegisteredUi(it) }
            observeNonNull(hotelVm.hotelState, ::handleHotelState)
        }
    }

    private fun createQrIntegrator() = IntentIntegrator.forSupportFragment(this).apply {
        setPrompt(getString(R.string.scan_info_holidays_message))
        setCameraId(0)
        // Locks the scanner screen's orientation so it does not rotate while scanning.
        setOrientationLocked(true)
    }

    private fun onQrResult(result: ActivityResult) {
        IntentIntegrator.parseActivityResult(result.resultCode, result.data).also {
            // contents is null when the scan is cancelled or nothing was decoded, so parseHotel
            // runs only for an actual scanned value, always with 0.0 for both coordinate
            // arguments.
            it.contents?.let { qrValue ->
                Timber.d("Hotel info got by QR code: $qrValue")
                hotelVm.parseHotel(qrValue, 0.0, 0.0)
            }
        }
    }

    /**
     * Maps each email state onto the layout: empty and wrong-format states show their string
     * resource as the error, and Valid removes any error.
     */
    private fun showEmailValidation(emailState: EmailState, layout: TextInputLayout) {
        when (emailState) {
            EmailState.EmptyEmail -> layout.setErrorResource(R.string.email_cannot_be_empty)
            EmailState.WrongFormat -> layout.setErrorResource(R.string.email_wrong_format)
            EmailState.Valid -> layout.clearError()
        }
    }

    private fun handleHotelState(state: HotelState) {
        // The indicator is on only for Loading; every other state, including those that fall into
        // the else branch, hides it before any dialog is shown.
        setLoading(state == Loading)

        when (state) {
            HotelEmailSent -> showDialog(FeedbackDialog(R.string.hotel_feedback_success))
            UserLocationVerified -> showDialog(UserLocationSuccessDialog())
            UserLocationFailed -> showDialog(UserLocationErrorDialog())
            // Besides the error dialog, the layout switches straight to the unregistered variant
            // without waiting for the isUserRegistered stream.
            UserNotRegistered -> {
                showErrorDialog()
                updateRegisteredUi(false)
            }
            HotelEmailError -> showErrorDialog()
            NoInternet -> showNoInternetDialog(R.string.confirm_button_title)
            else -> Unit
        }
    }

    /**
     * Exactly one of the scan button and the registration requirement group is visible; loading is
     * also cleared, so a registration check result always ends the loading indicator.
     */
    private fun updateRegisteredUi(isRegistered: Boolean) {
        views {
            scanHotelQrCode.isVisible = isRegistered
            registerRequirementGroup.isVisible = !isRegistered
        }
        setLoading(false)
    }
}
