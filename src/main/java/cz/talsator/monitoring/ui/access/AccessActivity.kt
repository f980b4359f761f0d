/*
 * Hosts the login and registration fragments, starting in the mode given by the launch intent and
 * swapping fragments each time switchMode is called. The current mode is saved with the instance
 * state. After recreation the fragment manager restores the existing fragments itself, so
 * skipBackstack suppresses the one transaction that onCreate would otherwise add. Back navigation
 * pops between fragments but finishes the activity instead of emptying the container.
 */
package cz.talsator.monitoring.ui.access

import android.os.Bundle
import cz.talsator.monitoring.extensions.lockOrientationOnPhone
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.access.fragments.LoginFragment
import cz.talsator.monitoring.ui.access.fragments.RegisterFragment
import timber.log.Timber
import viewbinding.ActivityAccessBinding

class AccessActivity : BaseActivity<ActivityAccessBinding>() {

    companion object {

        /**
         * The keys written here are the ones onCreate reads from the intent.
         */
        fun createArguments(mode: AccountVM.AuthMode, isTrialUser: Boolean = false): Bundle =
            Bundle().apply {
                putSerializable("access_mode", mode)
                putBoolean("is_trial_user", isTrialUser)
            }
    }

    private var accessMode: AccountVM.AuthMode = AccountVM.AuthMode.LOGIN
    private var skipBackstack: Boolean = false
    var isTrialUser = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientationOnPhone()
        val binding = ActivityAccessBinding.inflate(layoutInflater)
        this.binding = binding

        accessMode = if (savedInstanceState == null) {
            skipBackstack = false
            intent.getSerializableExtra("access_mode") as? AccountVM.AuthMode ?: AccountVM.AuthMode.LOGIN
        } else {
            // Restored fragments are already in the container and back stack, so the next
            // showFragment call must not add another copy.
            skipBackstack = true
            savedInstanceState.getSerializable("access_mode") as? AccountVM.AuthMode ?: AccountVM.AuthMode.LOGIN
        }
        // Read from the intent even on recreation, since it is not stored in the saved state.
        isTrialUser = intent.getBooleanExtra("is_trial_user", false)

        switchMode(accessMode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("access_mode", accessMode)
    }

    override fun onBackPressed() {
        hideKeyboard()
        supportFragmentManager.run {
            Timber.d("Access's Activity entry count: $backStackEntryCount")
            Timber.d("Access Activity backstack: $fragments")
            // Each shown fragment adds one entry, so popping the last one would leave an empty
            // container. For example, login then register gives two entries: the first back
            // returns to login and the second finishes the activity.
            if (backStackEntryCount >= 2) {
                Timber.d("Let's call onBackPressed ")
                super.onBackPressed()
            } else {
                Timber.d("Finish Access Activity")
                finish()
            }
        }
    }

    fun switchMode(mode: AccountVM.AuthMode) {
        accessMode = mode
        val fragment: BaseAccessFragment<*> = when (mode) {
            AccountVM.AuthMode.LOGIN -> LoginFragment()
            AccountVM.AuthMode.REGISTER -> RegisterFragment()
        }
        showFragment(fragment)
    }

    private fun showFragment(fragment: BaseAccessFragment<*>, arguments: Bundle? = null) {
        if (skipBackstack) {
            Timber.d("Skip adding access fragment to backstack")
            // Reset so that only the first call after recreation is skipped.
            skipBackstack = false
            return
        }

        supportFragmentManager.run {
            beginTransaction().apply {
                fragment.arguments = arguments
                replace(binding.container.id, fragment, fragment.javaClass.simpleName)
                addToBackStack(fragment.javaClass.simpleName)
                commit()
            }
        }
    }
}
