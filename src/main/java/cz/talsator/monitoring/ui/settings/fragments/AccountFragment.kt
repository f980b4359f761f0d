/*
 * Shows the account settings screen and keeps it in step with a Koin AccountVM shared at activity
 * scope, whose access, account, login e-mail and banner states are observed in onViewCreated and
 * each rendered by its own apply method. Access changes drive the loading overlay, and after
 * logout or deletion they sign out of Google and restart at the splash screen. The register button
 * opens AccessActivity through a result launcher whose callback re-fetches the login e-mail. The
 * logout menu item and the delete button only open dialogs; their outcome reaches this screen
 * through accessState.
 */
package cz.talsator.monitoring.ui.settings.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.extensions.observe
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.restartActivity
import cz.talsator.monitoring.helpers.GoogleAccessHelper
import cz.talsator.monitoring.helpers.TimeHelper
import cz.talsator.monitoring.ui.access.AccessActivity
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.access.PasswordActivity
import cz.talsator.monitoring.ui.dialogs.DeleteAccountDialog
import cz.talsator.monitoring.ui.dialogs.LogoutDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.splash.SplashActivity
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber
import viewbinding.FragmentAccountBinding
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.showToast

class AccountFragment : BaseSettingsFragment<FragmentAccountBinding>() {
    /**
     * Scoped to the host activity, so other components of that activity using sharedViewModel get
     * this same instance.
     */
    private val viewModel by sharedViewModel<AccountVM>()

    /**
     * Registered as a field initializer so registration happens before the fragment is created;
     * the callback runs for any result code, cancelled ones included.
     */
    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Fetch e-mail after logging in
        viewModel.fetchLoginEmail()
    }

    /**
     * Assigned in onViewCreated before the access observer is registered, because applyAccessState
     * calls signOut on it; earlier access would throw UninitializedPropertyAccessException.
     */
    private lateinit var googleHelper: GoogleAccessHelper

    init {
        // Without this the framework never calls onCreateOptionsMenu, and the logout item would
        // not appear.
        setHasOptionsMenu(true)
    }

    private fun applyAccessState(accessState: AccountVM.AccessState) {
        // Runs for every state, so leaving LoggingOut or DeletingAccount hides the overlay even
        // when the branch below does nothing.
        showProgress(accessState)

        views {
            when (accessState) {
                AccountVM.AccessState.LoggedOut,
                AccountVM.AccessState.DeletedAccount -> {
                    // Both end states clear the Google session before restarting, so the next
                    // launch starts from a signed-out state.
                    googleHelper.signOut()
                    restartActivity(SplashActivity::class.java)
                }

                AccountVM.AccessState.LogOutError -> {
                    requireContext().showToast(R.string.error_log_out_shared)
                }

                AccountVM.AccessState.DeleteAccountError -> {
                    requireContext().showToast(R.string.error_general_shared)
                }

                AccountVM.AccessState.NoInternetError -> {
                    showNoInternetDialog(R.string.confirm_button_title)
                }

                else -> { /* N/A */
                }
            }
        }
    }

    private fun applyBannerState(banner: AccountVM.AccountBannerState) {

        views {
            // The overlay shows only while the banner is loading; every other banner state hides
            // it.
            setLoading(banner == AccountVM.AccountBannerState.Loading)

            accountBanner.bindState(banner)
            // Reassigned on each emission; any click restarts MainActivity on the subscription
            // tab.
            accountBanner.setOnClickListener {
                restartActivity(
                    MainActivity::class.java,
                    MainActivity.createTabArguments(MainActivity.MainTabs.SUBSCRIPTION)
                )
            }
        }
    }

    private fun applyUserState(state: UserAccountState) {

        views {
            when (state) {
                UserAccountState.Premium,
                is UserAccountState.PromoCodePremium -> {
                    statusIcon.setImageResource(R.drawable.ic_premium)
                    statusMessage.text = getString(R.string.premium_licence)
                }

                UserAccountState.PremiumPending -> {
                    statusIcon.setImageResource(R.drawable.ic_premium)
                    statusMessage.text = getString(R.string.payment_processing)
                }

                UserAccountState.PremiumExpired -> {
                    statusIcon.setImageResource(R.drawable.ic_account_expired)
                    statusMessage.text = getString(R.string.full_account_expired)
                }

                is UserAccountState.Trial -> {
                    statusIcon.setImageResource(R.drawable.ic_account_valid)

                    // For example, if formatTime returns "2 h" the message becomes
                    // active_trial_title followed by " 2 h".
                    val timeLeft = " " + TimeHelper.formatTime(
                        state.remainingTrialTime
                    )

                    statusMessage.text =
                        String.format(getString(R.string.active_trial_title) + timeLeft)
                }

                UserAccountState.TrialExpired -> {
                    statusIcon.setImageResource(R.drawable.ic_account_expired)
                    statusMessage.text = getString(R.string.account_expired)
                }

                is UserAccountState.HotelPremium -> showPremiumExpiry(state.remainingTime)
                else -> Unit
            }
        }

    }

    private fun applyUserEmail(userEmail: String?) {
        views {
            // Hide status and show "registered mode" if email has been applied
            groupRegisteredUser.visibility = if (userEmail != null) View.VISIBLE else View.GONE
            groupFreeUser.visibility = if (userEmail != null) View.GONE else View.VISIBLE

            // The input is not cleared on null, so a previous e-mail stays in the hidden field.
            if (userEmail != null) {
                userEmailInput.setText(userEmail)
            }
        }
    }

    private fun showProgress(state: AccountVM.AccessState) {
        val isLogginOut = state == AccountVM.AccessState.LoggingOut
        val isDeleting = state == AccountVM.AccessState.DeletingAccount

        // For example, DeletingAccount gives setLoading(true, deleting_account), while LoggedOut
        // gives setLoading(false, null).
        setLoading(
            isLogginOut || isDeleting,
            when {
                isLogginOut -> R.string.logging_out
                isDeleting -> R.string.deleting_account
                else -> null
            }
        )
    }

    private fun showPremiumExpiry(timestamp: String?) {
        views {
            statusIcon.setImageResource(R.drawable.ic_premium)
            // Measures from the current time to the parsed timestamp, formatted with the
            // holidays_days_left string, and then inserts that text into premium_expires.
            val time = TimeHelper.formatDuration(
                requireContext(),
                DateTime(),
                TimeHelper.parseTimestamp(timestamp),
                R.string.holidays_days_left
            )

            Timber.d("Premium hotel time left: $time")
            statusMessage.text =
                String.format(
                    getString(R.string.premium_expires),
                    time
                )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.logout_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater rather than the inflater parameter, and
        // titles the toolbar settings_account.
        return bindViewWithToolbarAndLoading(
            FragmentAccountBinding.inflate(layoutInflater), R.string.settings_account
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the logout item is handled here; any other item returns false and is left to other
        // handlers.
        if (item.itemId == R.id.log_out) {
            showDialog(LogoutDialog())
            return true
        }

        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        views {
            googleHelper = GoogleAccessHelper(requireActivity())

            // accessState, userAccountState and bannerState use the non-null variant, while
            // loginEmail uses observe because applyUserEmail handles a null e-mail as the
            // free-user case.
            observeNonNull(viewModel.accessState, ::applyAccessState)
            observeNonNull(viewModel.userAccountState, ::applyUserState)
            observe(viewModel.loginEmail, ::applyUserEmail)
            observeNonNull(viewModel.bannerState, ::applyBannerState)

            // Load account status banner
            viewModel.loadAccountBanner()

            // loginLauncher's callback refreshes the e-mail when control returns here.
            register.setOnClickListener {
                // REGISTER mode opens the access screen for creating an account.
                val intent = Intent(requireContext(), AccessActivity::class.java)
                intent.putExtras(
                    AccessActivity.createArguments(
                        AccountVM.AuthMode.REGISTER
                    )
                )

                loginLauncher.launch(intent)
            }

            // Open delete dialog
            deleteAccount.setSafeClickListener {
                showDialog(DeleteAccountDialog())
            }

            // Open change password screen
            changePassword.setOnClickListener {
                // CHANGE mode opens the password screen for changing the current password, with no
                // result awaited.
                startActivity(
                    PasswordActivity::class.java,
                    PasswordActivity.createArguments(PasswordActivity.PasswordMode.CHANGE)
                )
            }
        }
    }
}
