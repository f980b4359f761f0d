/*
 * Backs the account and sign-in screens: each public method launches a coroutine that calls one
 * injected use case, maps its Success or Failure into a sealed state, and publishes it through a
 * private MutableLiveData exposed as read-only LiveData. Login, registration, password reset,
 * password change, log-out and account deletion share the accessState stream. Each of these first
 * sets a progress state and then a result or error state, and each maps NoInternetException to
 * NoInternetError. Email and password checks run synchronously and write emailState and
 * passwordState, which login, registration and reset read back before calling the use case. The
 * banner is derived from the account state only when fetchUserAccountState is asked to update it,
 * as loadAccountBanner does.
 */
package cz.talsator.monitoring.ui.access

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.usecase.ChangePasswordUseCase
import app.usecase.CompleteSetupUseCase
import app.usecase.DeviceRegistrationUseCase
import app.usecase.GetUserAccountStateUseCase
import app.usecase.GetUserIdUseCase
import app.usecase.IsRegisteredUserUseCase
import app.usecase.IsUserActiveUseCase
import app.usecase.LogOutUseCase
import app.usecase.LoginUseCase
import app.usecase.LoginUseCase2
import app.usecase.RegisterUserUseCase
import app.usecase.RestorePurchasesUseCase
import app.usecase.VerifyEmailUseCase
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.extensions.EmailValidator
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.network.exceptions.UserNotFoundException
import cz.talsator.monitoring.network.models.LoginType
import cz.talsator.monitoring.ui.BaseVM
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Each constructor parameter is used by exactly one method below, under its parameter name rather
 * than its use case type; for example, logOut runs a DeviceRegistrationUseCase.
 */
class AccountVM(
    private val loginWithEmail: LoginUseCase,
    private val registerWithEmail: RegisterUserUseCase,
    private val socialLogin: LoginUseCase2,
    private val resetPassword: VerifyEmailUseCase,
    private val changePassword: ChangePasswordUseCase,
    private val logOut: DeviceRegistrationUseCase,
    private val deleteAccount: CompleteSetupUseCase,
    private val getUserAccountState: GetUserAccountStateUseCase,
    private val getGetUserLoginEmail: GetUserIdUseCase,
    private val isRegisteredUser: IsRegisteredUserUseCase,
    private val getPurchasesSubscriptionDetail: RestorePurchasesUseCase,
    private val updateSaleScreenShown: LogOutUseCase,
    private val canShowSaleScreen: IsUserActiveUseCase
) : BaseVM() {

    enum class AuthMode {
        REGISTER,
        LOGIN
    }

    /**
     * Holds progress states (the -ing objects), success states and error states for the six
     * account operations; NoInternetError is shared by all of them, so an observer can't tell
     * which operation lost the connection.
     */
    sealed class AccessState {
        object LoggingViaEmail : AccessState()
        object LoggingViaGoogle : AccessState()
        object Registering : AccessState()
        object ResettingPassword : AccessState()
        object ChangingPassword : AccessState()
        object LoggingOut : AccessState()
        object DeletingAccount : AccessState()
        /**
         * Registered and Logged carry the email and password exactly as they were passed to the
         * calling method.
         */
        data class Registered(val email: String, val password: String) : AccessState()
        data class Logged(val email: String, val password: String) : AccessState()
        /**
         * loginWithGoogle fills loginType with LoginType.GOOGLE.name, the enum constant's name as
         * a string.
         */
        data class LoggedViaSocial(val loginType: String) : AccessState()
        object ResetPassword : AccessState()
        object ChangedPassword : AccessState()
        object LoggedOut : AccessState()
        object DeletedAccount : AccessState()
        object RegistrationError : AccessState()
        object LoginError : AccessState()
        object ResetPasswordError : AccessState()
        object ChangePasswordError : AccessState()
        object LogOutError : AccessState()
        object DeleteAccountError : AccessState()
        object NoInternetError : AccessState()
        object GoogleLoginError : AccessState()
    }

    /**
     * Set only by validateEmail, which checks blankness before format.
     */
    sealed class EmailState {
        object EmptyEmail : EmailState()
        object WrongFormat : EmailState()
        object Valid : EmailState()
    }

    /**
     * Set only by validatePassword. Length is checked before matching, so at most one state
     * results from each call.
     */
    sealed class PasswordState {
        object TooShort : PasswordState()
        object NotMatch : PasswordState()
        object TooLong : PasswordState()
        object Valid : PasswordState()
    }

    /**
     * Loading is set by loadAccountBanner; every other case is chosen by onUserAccountState from
     * the fetched account state.
     */
    sealed class AccountBannerState {
        object Loading : AccountBannerState()
        data class SubscriptionPremium(
            val period: SubscriptionPeriod,
            val price: String,
            val currency: String,
            val isForeignPurchase: Boolean
        ) : AccountBannerState()
        data class HotelPremium(val hotelName: String) : AccountBannerState()
        data class PromoCodePremium(val name: String) : AccountBannerState()

        object UpgradeToPremium : AccountBannerState()
    }

    companion object

    /**
     * Has no initial value, so observers get nothing until the first operation starts.
     */
    private val _accessState = MutableLiveData<AccessState>()
    val accessState: LiveData<AccessState> get() = _accessState

    private val _passwordState = MutableLiveData<PasswordState>()
    val passwordState: LiveData<PasswordState> get() = _passwordState

    private val _emailState = MutableLiveData<EmailState>()
    val emailState: LiveData<EmailState> get() = _emailState

    /**
     * Starts as Idle and is replaced by every fetchUserAccountState result, successful or not.
     */
    private val _userAccountState = MutableLiveData<UserAccountState>(UserAccountState.Idle)
    val userAccountState: LiveData<UserAccountState> get() = _userAccountState

    private val _loginEmail = MutableLiveData<String>()
    val loginEmail: LiveData<String> get() = _loginEmail

    /**
     * Stays false until checkIsRegisteredUser gets a successful result.
     */
    private val _isRegisteredUser = MutableLiveData(false)
    val isRegisteredUserState: LiveData<Boolean> get() = _isRegisteredUser

    private val _accountBannerState = MutableLiveData<AccountBannerState>()
    val bannerState: LiveData<AccountBannerState> get() = _accountBannerState

    /**
     * Has no initial value; checkCanShowSaleScreen writes false on any failure, so it never
     * reports true without a successful use case result.
     */
    private val _canShowSaleScreen = MutableLiveData<Boolean>()
    val canShowSaleScreenState: LiveData<Boolean> get() = _canShowSaleScreen

    /**
     * The first fetch forces a refresh but leaves updateBanner false, so bannerState stays empty
     * until loadAccountBanner is called.
     */
    init {
        fetchUserAccountState(refresh = true)
    }

    /**
     * Picks the banner case by account state. Hotel and promo code premium carry their name, and
     * Premium or PremiumPending fetch purchase details. Any other state, such as NotFound or
     * TrialExpired, shows UpgradeToPremium.
     */
    private fun onUserAccountState(userAccountState: UserAccountState) {
        launch {
            Timber.d("User account state: $userAccountState")

            if (userAccountState is UserAccountState.HotelPremium) {
                _accountBannerState.value =
                    AccountBannerState.HotelPremium(userAccountState.hotelName)
            } else if (userAccountState is UserAccountState.PromoCodePremium) {
                _accountBannerState.value =
                    AccountBannerState.PromoCodePremium(userAccountState.name)
            } else if (userAccountState == UserAccountState.Premium || userAccountState == UserAccountState.PremiumPending) {
                // Passes the launching coroutine's scope to the purchase detail use case.
                when (val result = getPurchasesSubscriptionDetail.execute(this)) {
                    is Success -> {
                        // isForeignPurchase is true whenever productPlatform is non-null, whatever
                        // its value. A null platform gives false.
                        _accountBannerState.value = AccountBannerState.SubscriptionPremium(
                            result.value.period,
                            result.value.price,
                            result.value.currency,
                            isForeignPurchase = result.value.productPlatform != null
                        )
                    }
                    is Failure -> {
                        // A failed detail lookup is logged and downgraded to UpgradeToPremium, so
                        // a premium user without readable purchase details sees the upgrade
                        // banner.
                        Timber.e("Failed to get purchase details: ${result.exception}")
                        _accountBannerState.value =
                            AccountBannerState.UpgradeToPremium
                    }
                }
            } else {
                _accountBannerState.value = AccountBannerState.UpgradeToPremium
            }
        }
    }

    /**
     * Sends both passwords as entered; unlike registration, there is no local length or match
     * check here.
     */
    fun changePassword(oldPassword: String, newPassword: String) {
        launch {
            _accessState.value = AccessState.ChangingPassword
            when (val result = changePassword.execute(ChangePasswordUseCase.Input(oldPassword,
                newPassword))) {
                is Success -> {
                    _accessState.value = AccessState.ChangedPassword
                }
                is Failure -> {
                    if (result.exception is NoInternetException)
                        _accessState.value = AccessState.NoInternetError
                    else
                        _accessState.value = AccessState.ChangePasswordError
                }
            }
        }
    }

    fun checkCanShowSaleScreen(){
        launch {
            when (val result = canShowSaleScreen.execute()) {
                is Success -> {
                    _canShowSaleScreen.value = result.value
                }
                is Failure -> {
                    _canShowSaleScreen.value = false
                }
            }
        }
    }

    /**
     * Follows the same progress, success or error pattern on accessState as the other account
     * operations.
     */
    fun deleteAccount() {
        launch {
            _accessState.value = AccessState.DeletingAccount
            when (val result = deleteAccount.execute()) {
                is Success -> {
                    _accessState.value = AccessState.DeletedAccount
                }
                is Failure -> {
                    if (result.exception is NoInternetException)
                        _accessState.value = AccessState.NoInternetError
                    else
                        _accessState.value = AccessState.DeleteAccountError
                }
            }
        }
    }

    /**
     * Both calls below launch their own coroutines, so this returns right after setting Loading.
     * The account state fetch and the email fetch then run independently, with no set order of
     * completion.
     */
    fun loadAccountBanner() {
        launch {
            _accountBannerState.value = AccountBannerState.Loading
            fetchUserAccountState(true, true)
            fetchLoginEmail()
        }
    }

    /**
     * refresh is passed straight to the use case. The banner is recomputed only on success with
     * updateBanner set; a failed fetch updates only userAccountState.
     */
    fun fetchUserAccountState(refresh: Boolean = false, updateBanner: Boolean = false) {
        launch {
            when (val result = getUserAccountState.execute(refresh)) {
                is Success -> {
                    _userAccountState.value = result.value
                    if (updateBanner) onUserAccountState(result.value)
                }
                is Failure -> {
                    // UserNotFoundException maps to NotFound, and every other failure, including
                    // NoInternetException, is reported as TrialExpired.
                    _userAccountState.value = when (result.exception) {
                        is UserNotFoundException -> {
                            UserAccountState.NotFound
                        }
                        else -> {
                            UserAccountState.TrialExpired
                        }
                    }
                }
            }
        }
    }

    /**
     * Publishes the user id use case result on loginEmail; loadAccountBanner calls this after
     * requesting the account state.
     */
    fun fetchLoginEmail() {
        launch {
            // The value from the user id use case is posted as the login email with no null or empty check.
            _loginEmail.value = getGetUserLoginEmail.execute()
        }
    }

    fun checkIsRegisteredUser() {
        launch {
            when (val result = isRegisteredUser.execute()) {
                is Success -> {
                    _isRegisteredUser.value = result.value
                }
                // a failed check leaves the last known value
                is Failure -> Unit
            }
        }
    }

    /**
     * Follows the same progress, success or error pattern on accessState as the other account
     * operations.
     */
    fun logOut() {
        launch {
            _accessState.value = AccessState.LoggingOut
            when (val result = logOut.execute()) {
                is Success -> {
                    _accessState.value = AccessState.LoggedOut
                }
                is Failure -> {
                    if (result.exception is NoInternetException)
                        _accessState.value = AccessState.NoInternetError
                    else
                        _accessState.value = AccessState.LogOutError
                }
            }
        }
    }

    /**
     * The password is passed as its own confirmation, so NotMatch can't occur here and only the
     * length limits apply.
     */
    fun loginWithEmail(email: String, password: String) {
        launch {
            validateEmail(email)
            validatePassword(password, password)
            // Waits one second after validation before reading the states; the validation states
            // are already published during this pause.
            delay(1000)
            // Both states were just set synchronously above, so this reads this call's results.
            // For example, a valid email with a 6-character password stops here with TooShort
            // published and no accessState change.
            if (_emailState.value != EmailState.Valid || _passwordState.value != PasswordState.Valid) {
                return@launch
            }
            _accessState.value = AccessState.LoggingViaEmail
            when (val result = loginWithEmail.execute(LoginUseCase.Input(email, password))) {
                is Success -> {
                    _accessState.value = AccessState.Logged(email, password)
                }
                is Failure -> {
                    if (result.exception is NoInternetException)
                        _accessState.value = AccessState.NoInternetError
                    else
                        _accessState.value = AccessState.LoginError
                }
            }
        }
    }

    /**
     * The token is sent with LoginType.GOOGLE and there is no local validation, so
     * LoggingViaGoogle is always posted first.
     */
    fun loginWithGoogle(token: String) {
        launch {
            _accessState.value = AccessState.LoggingViaGoogle
            when (val result = socialLogin.execute(LoginUseCase2.Input(token, LoginType.GOOGLE))) {
                is Success -> {
                    _accessState.value = AccessState.LoggedViaSocial(LoginType.GOOGLE.name)
                }
                is Failure -> {
                    if (result.exception is NoInternetException)
                        _accessState.value = AccessState.NoInternetError
                    else
                        _accessState.value = AccessState.GoogleLoginError
                }
            }
        }
    }

    /**
     * trialUser is forwarded unchanged to the registration use case.
     */
    fun registerWithEmail(
        email: String,
        password: String,
        confirmPassword: String,
        trialUser: Boolean
    ) {
        launch {
            validateEmail(email)
            validatePassword(password, confirmPassword)
            // Unlike loginWithEmail, this reads the states with no delay. A confirmation mismatch
            // stops here with NotMatch and no accessState change.
            if (_emailState.value != EmailState.Valid || _passwordState.value != PasswordState.Valid) {
                return@launch
            }
            _accessState.value = AccessState.Registering
            when (val result = registerWithEmail.execute(
                RegisterUserUseCase.Input(
                    email,
                    password,
                    trialUser
                )
            )) {
                is Success -> {
                    _accessState.value = AccessState.Registered(email, password)
                }
                is Failure -> {
                    if (result.exception is NoInternetException)
                        _accessState.value = AccessState.NoInternetError
                    else
                        _accessState.value = AccessState.RegistrationError
                }
            }
        }
    }


    /**
     * Only the email is validated; an invalid address leaves accessState untouched and publishes
     * EmptyEmail or WrongFormat instead.
     */
    fun resetPassword(email: String) {
        launch {
            validateEmail(email)
            if (_emailState.value != EmailState.Valid) {
                return@launch
            }
            _accessState.value = AccessState.ResettingPassword
            when (val result = resetPassword.execute(email)) {
                is Success -> {
                    _accessState.value = AccessState.ResetPassword
                }
                is Failure -> {
                    if (result.exception is NoInternetException)
                        _accessState.value = AccessState.NoInternetError
                    else
                        _accessState.value = AccessState.ResetPasswordError
                }
            }
        }
    }

    /**
     * The use case result is ignored, and no LiveData is updated either way.
     */
    fun updateSaleScreenShown() {
        launch {
            updateSaleScreenShown.execute()
        }
    }

    /**
     * isBlank runs first, so whitespace-only input such as "   " reports EmptyEmail, not
     * WrongFormat.
     */
    fun validateEmail(email: String) {
        when {
            email.isBlank() -> _emailState.value = EmailState.EmptyEmail
            !EmailValidator.isValid(email) -> _emailState.value = EmailState.WrongFormat
            else -> _emailState.value = EmailState.Valid
        }
    }

    /**
     * Valid lengths are 8 to 50 characters inclusive. For example, 7 characters gives TooShort and
     * 51 gives TooLong, even if the confirmation differs. A null confirmPassword skips the match
     * check entirely.
     */
    fun validatePassword(password: String, confirmPassword: String? = null) {
        when {
            password.length < 8 -> _passwordState.value = PasswordState.TooShort
            password.length > 50 -> _passwordState.value = PasswordState.TooLong
            (confirmPassword != null) && password != confirmPassword -> _passwordState.value =
                PasswordState.NotMatch
            else -> _passwordState.value = PasswordState.Valid
        }
    }

    /**
     * Only logs; any coroutine cancellation is left to BaseVM's onCleared.
     */
    override fun onCleared() {
        super.onCleared()
        Timber.d("onCleared")
    }

}
