/*
 * Shows one password screen, picked by a mode that the launching intent carries. Callers build the
 * extras with createArguments, and onCreate reads the mode back under the same key, falling back
 * to CHANGE. setMode swaps the matching fragment into the container and pushes it onto the back
 * stack. Back presses pop entries only while two or more remain; otherwise the activity finishes,
 * so the last fragment is never popped to leave an empty container.
 */
package cz.talsator.monitoring.ui.access

import android.os.Bundle
import cz.talsator.monitoring.extensions.lockOrientationOnPhone
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.access.fragments.ChangePasswordFragment
import cz.talsator.monitoring.ui.access.fragments.ResetPasswordFragment
import timber.log.Timber
import viewbinding.PasswordBinding

class PasswordActivity : BaseActivity<PasswordBinding>() {

    companion object {
        fun createArguments(mode: PasswordMode): Bundle = Bundle().apply {
            putSerializable(PASSWORD_MODE_KEY, mode)
        }
        private const val PASSWORD_MODE_KEY = "password_mode"
    }

    private var passwordMode = PasswordMode.CHANGE

    /**
     * A null bundle clears any arguments the fragment already had; the class simple name serves as
     * both fragment tag and back stack entry name.
     */
    private fun showFragment(fragment: BaseAccessFragment<*>, bundle: Bundle? = null) {
        supportFragmentManager.beginTransaction().apply {
            fragment.arguments = bundle
            replace(binding.container.id, fragment, fragment::class.java.simpleName)
            addToBackStack(fragment::class.java.simpleName)
            commit()
        }
    }

    override fun onBackPressed() {
        hideKeyboard()
        supportFragmentManager.apply {
            Timber.d("Access's Activity entry count: $backStackEntryCount")
            Timber.d("Access Activity backstack: $fragments")
            // With only the first fragment on the stack (count 1), back finishes the activity;
            // after a second setMode (count 2), back pops to the previous screen.
            if (backStackEntryCount >= 2) {
                Timber.d("Let's call onBackPressed ")
                super.onBackPressed()
            } else {
                Timber.d("Finish Access Activity")
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientationOnPhone()
        binding = PasswordBinding.inflate(layoutInflater)
        // A missing or non-PasswordMode extra yields CHANGE.
        passwordMode = intent.getSerializableExtra(PASSWORD_MODE_KEY) as? PasswordMode ?: PasswordMode.CHANGE
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) setMode(passwordMode)
    }

    /**
     * Each call pushes a new back stack entry, so back returns to the previously shown mode.
     */
    fun setMode(mode: PasswordMode) {
        passwordMode = mode
        showFragment(
            when (mode) {
                PasswordMode.RESET -> ResetPasswordFragment()
                PasswordMode.CHANGE -> ChangePasswordFragment()
            }
        )
    }

    enum class PasswordMode {
        RESET,
        CHANGE
    }
}
