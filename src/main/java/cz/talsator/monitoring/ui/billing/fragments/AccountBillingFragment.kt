/*
 * Runs the account settings screen. It shows the logged-in email or a register button, and offers
 * change password, register, delete account and a logout menu item. The access state from
 * accountVM drives the loading overlay and error messages, and moves to the splash screen after
 * logout or deletion. Screens opened through loginLauncher make the fragment refetch the login
 * email when they return. The view groups bound in onCreateView are what the views blocks in later
 * callbacks operate on.
 */
package cz.talsator.monitoring.ui.billing.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.collectFlow
import cz.talsator.monitoring.extensions.collectFlowState
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showToast
import androidx.lifecycle.asFlow
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.access.AccountVM.AccessState
import cz.talsator.monitoring.ui.access.PasswordActivity
import cz.talsator.monitoring.ui.access.AccessActivity
import cz.talsator.monitoring.ui.dialogs.DeleteAccountDialog
import cz.talsator.monitoring.ui.dialogs.LogoutDialog
import cz.talsator.monitoring.ui.splash.SplashActivity
import viewbinding.FragmentAccountBinding
import viewbinding.AccountStatesViews
import viewbinding.SaleInfoBinding
import viewbinding.PurchasedItemsBinding
import timber.log.Timber

class AccountBillingFragment : BaseBillingFragment<FragmentAccountBinding>() {

    // Registered at construction so the login email is reloaded after returning from account screens.
    private val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Whatever result comes back, including a cancel, leads to a fresh email fetch.
            onLoginResult(it)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")
        // Without this call onCreateOptionsMenu is not invoked and the logout item never appears.
        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.account_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.log_out -> {
                // Logout only opens a confirmation dialog here; this fragment sees the outcome
                // solely through the LoggingOut, LoggedOut and LogOutError states.
                showDialog(LogoutDialog())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentAccountBinding.inflate(inflater, container, false)
        // The view holders are bound from the created root, so they must be set before
        // onViewCreated uses them in views.
        return bindViewWithToolbarAndLoading(binding, R.string.settings_account).also { view ->
            accountStatesViews = AccountStatesViews.bind(view)
            footerViews = SaleInfoBinding.bind(view)
            itemsViews = PurchasedItemsBinding.bind(view)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        views {
            collectFlow(accountVM.accessState.asFlow(), ::onAccessStateChanged)
            collectFlowState(accountVM.loginEmail.asFlow(), ::onLoggedAsChanged)
            // The fetch runs on every view creation, so a recreated view shows the email again
            // once the collector receives it.
            accountVM.fetchLoginEmail()
            changePassword.setSafeClickListener { onChangePasswordClick() }
            register.setSafeClickListener { onRegisterClick() }
            deleteAccount.setSafeClickListener { onDeleteAccountClick() }
        }
    }

    /**
     * Every state first updates the loading overlay. Then only the terminal and error states below
     * cause navigation or messages. LoggingOut and DeletingAccount affect the overlay alone.
     */
    private fun onAccessStateChanged(state: AccessState) {
        updateProgress(state)
        views {
            if (state == AccessState.LoggedOut || state == AccessState.DeletedAccount) {
                // Both a finished logout and a finished deletion restart from the splash screen.
                startActivity(SplashActivity::class.java)
            } else if (state == AccessState.LogOutError) {
                requireContext().showToast(R.string.error_log_out_shared)
            } else if (state == AccessState.DeleteAccountError) {
                showErrorDialog()
            } else if (state == AccessState.NoInternetError) {
                showNoInternetDialog(R.string.confirm_button_title)
            }
        }
    }

    private fun onLoggedAsChanged(email: String?) = views {
        email?.let {
            val loggedAsInfo = getString(R.string.logged_as_info)
            accountInfoMessage.text = String.format(loggedAsInfo, it)
        }
        register.visibility = if (email == null) View.VISIBLE else View.GONE
        groupRegisteredUser.visibility = if (email == null) View.GONE else View.VISIBLE
    }

    /**
     * For example, LoggingOut turns loading on with the logging_out message. Any state other than
     * LoggingOut or DeletingAccount turns loading off with a null message.
     */
    private fun updateProgress(state: AccessState) {
        val isLoggingOut = state == AccessState.LoggingOut
        val isDeletingAccount = state == AccessState.DeletingAccount
        setLoading(
            isLoading = isLoggingOut || isDeletingAccount,
            messageRes = when {
                isLoggingOut -> R.string.logging_out
                isDeletingAccount -> R.string.deleting_account
                else -> null
            }
        )
    }

    private fun onChangePasswordClick() {
        // Launched through loginLauncher so the email is refetched after the password screen
        // closes.
        loginLauncher.launch(Intent(requireContext(), PasswordActivity::class.java))
    }

    private fun onRegisterClick() {
        // After registering, the refetched email switches the screen from the register button to
        // the registered-user group.
        loginLauncher.launch(
            Intent(requireContext(), AccessActivity::class.java)
                .putExtras(AccessActivity.createArguments(AccountVM.AuthMode.REGISTER))
        )
    }

    private fun onDeleteAccountClick() {
        // The fragment reacts to deletion only through the DeletingAccount, DeletedAccount and
        // DeleteAccountError states handled in onAccessStateChanged.
        showDialog(DeleteAccountDialog())
    }

    private fun onLoginResult(it: ActivityResult) {
        accountVM.fetchLoginEmail()
    }
}
