/*
 * Holds the screen state for activating hotel premium and exposes it through read-only LiveData:
 * whether the user is registered, whether the entered email is valid, and the progress of each
 * hotel request. Creating the view model starts the registration check at once. To send an email,
 * call validateEmail first, because sendHotelEmail reads the email state it stores. Each use case
 * result maps to a HotelState, and a failure caused by NoInternetException always becomes
 * NoInternet.
 */
package cz.talsator.monitoring.ui.settings.hotel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.usecase.IsRegisteredUserUseCase
import app.usecase.ParseHotelUseCase
import app.usecase.RegisterTokenUseCase

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.extensions.EmailValidator
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.ui.BaseVM

import kotlinx.coroutines.launch

/**
 * ViewModel class for activation of premium packages.
 */
class HotelVM(
    private val sendHotelEmail: RegisterTokenUseCase,
    private val isUserRegisteredUseCase: IsRegisteredUserUseCase,
    private val activateHotelPremium: ParseHotelUseCase,
) : BaseVM() {

    /**
     * Starts as false, so observers see an unregistered user until the check succeeds. A failed
     * check leaves this value unchanged and reports through hotelState instead.
     */
    private val _isUserRegistered = MutableLiveData(false)
    val isUserRegistered: LiveData<Boolean>
        get() = _isUserRegistered

    /**
     * Holds no value until validateEmail first runs, so an earlier sendHotelEmail call does
     * nothing.
     */
    private val _emailState = MutableLiveData<EmailState>()
    val emailState: LiveData<EmailState>
        get() = _emailState

    private val _hotelState = MutableLiveData<HotelState>()
    val hotelState: LiveData<HotelState>
        get() = _hotelState

    sealed class EmailState {
        object EmptyEmail : EmailState()
        object WrongFormat : EmailState()
        object Valid : EmailState()
    }

    sealed class HotelState {
        object Loading : HotelState()
        object UserNotRegistered : HotelState()
        object HotelEmailSent : HotelState()
        object UserLocationVerified : HotelState()
        object UserLocationFailed : HotelState()
        object HotelEmailError : HotelState()
        object Idle : HotelState()
        object NoInternet : HotelState()
    }

    /**
     * Observers of hotelState therefore get Loading as soon as the view model exists.
     */
    init {
        checkUserRegistered()
    }

    /**
     * Wraps the hotel text and coordinates into the use case input. Success marks the location as
     * verified, and a failure without a NoInternetException marks it as failed.
     */
    fun parseHotel(
        hotel: String,
        latitude: Double,
        longitude: Double
    ) {
        launch {
            val input = ParseHotelUseCase.Input(hotel, latitude, longitude)

            val result = activateHotelPremium.execute(input)
            if (result is Success) {
                _hotelState.value = HotelState.UserLocationVerified
            }
            if (result is Failure) {
                _hotelState.value = if (result.exception is NoInternetException) HotelState.NoInternet else HotelState.UserLocationFailed
            }
        }
    }

    fun checkUserRegistered() {
        launch {
            _hotelState.value = HotelState.Loading

            val result = isUserRegisteredUseCase.execute()
            if (result is Success) {
                // This copies the boolean from the use case. hotelState is only written in the
                // failure branch.
                _isUserRegistered.value = result.value
            }
            if (result is Failure) {
                _hotelState.value = if (result.exception is NoInternetException) HotelState.NoInternet else HotelState.UserNotRegistered
            }
        }
    }

    fun sendHotelEmail(
        email: String
    ) {
        launch {
            // Only a previously validated address is sent
            if (_emailState.value != EmailState.Valid) return@launch

            // The guard above checks the stored state, not this argument, so validateEmail should
            // have been called with the same address.
            _hotelState.value = HotelState.Loading

            val result = sendHotelEmail.execute(email)
            if (result is Success) {
                _hotelState.value = HotelState.HotelEmailSent
            }
            if (result is Failure) {
                _hotelState.value = if (result.exception is NoInternetException) HotelState.NoInternet else HotelState.HotelEmailError
            }
        }
    }

    /**
     * The checks run in order. A blank value such as "  " gives EmptyEmail before the format
     * check, so EmailValidator never receives a blank string.
     */
    fun validateEmail(email: String) {
        if (email.isBlank()) {
            _emailState.value = EmailState.EmptyEmail
        } else if (!EmailValidator.isValid(email)) {
            _emailState.value = EmailState.WrongFormat
        } else {
            _emailState.value = EmailState.Valid
        }
    }
}
