/*
 * Hosts the settings screens in one fragment container and decides from the launching intent what
 * to show. A "settings_type" extra opens the matching settings fragment and makes Back leave the
 * activity. A "close_settings" extra only sets whether Back leaves the activity. showFragment
 * swaps fragments into the container and records each swap on the back stack, and onBackPressed
 * either finishes at once or pops that stack until it is empty.
 */
package cz.talsator.monitoring.ui.settings

import android.os.Bundle
import cz.talsator.monitoring.extensions.describeBackStack
import cz.talsator.monitoring.extensions.lockOrientationOnPhone
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotFragment
import cz.talsator.monitoring.ui.settings.devices.DevicesFragment
import cz.talsator.monitoring.ui.settings.faq.FaqFragment
import cz.talsator.monitoring.ui.settings.feedback.FeedbackFragment
import cz.talsator.monitoring.ui.settings.fragments.AboutFragment
import cz.talsator.monitoring.ui.settings.fragments.AccountFragment
import cz.talsator.monitoring.ui.settings.fragments.BaseSettingsFragment
import cz.talsator.monitoring.ui.settings.hotel.HotelFragment
import timber.log.Timber
import viewbinding.ActivityAppSettingsBinding

class AppSettingsActivity : BaseActivity<ActivityAppSettingsBinding>() {

    companion object {
        /**
         * onCreate looks for this same "settings_type" key in the intent extras.
         */
        fun createArguments(settingsType: SettingsType): Bundle {
            val args = Bundle()
            args.putSerializable("settings_type", settingsType)
            return args
        }
    }

    var isFragmentShown = false
    /**
     * When true, Back finishes the activity at once, even if fragments are on the back stack.
     */
    private var closeOnBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAppSettingsBinding.inflate(layoutInflater)
        this.binding = binding
        lockOrientationOnPhone()

        val intent = intent
        // "close_settings" is checked first, so an intent carrying both extras shows no fragment.
        if (intent.hasExtra("close_settings")) {
            closeOnBack = intent.getBooleanExtra("close_settings", false)
        } else if (intent.hasExtra("settings_type")) {
            // A missing value or one of another type gives null, which leaves the container empty
            // and closeOnBack false.
            val type = intent.getSerializableExtra("settings_type") as? SettingsType

            if (type != null) {
                val fragment: BaseSettingsFragment<*> = when (type) {
                    SettingsType.ACCOUNT -> AccountFragment()
                    SettingsType.DEVICES -> DevicesFragment()
                    SettingsType.INFO -> AboutFragment()
                    SettingsType.HOTEL -> HotelFragment()
                    SettingsType.FAQ -> FaqFragment()
                    SettingsType.FEEDBACK -> FeedbackFragment()
                    SettingsType.CHATBOT -> ChatbotFragment()
                }

                // After recreation the fragment manager restores the earlier fragment, so adding
                // it again would stack a duplicate.
                if (savedInstanceState == null) showFragment(fragment)
                // This is set on recreation too, so Back from a directly opened screen leaves the
                // activity instead of exposing an empty container.
                closeOnBack = true
            }
        }
    }

    fun showFragment(fragment: BaseSettingsFragment<*>, args: Bundle? = null) {
        Timber.d("Backstack before: ${describeBackStack()}")
        supportFragmentManager.beginTransaction().apply {
            // Passing no args sets the fragment's arguments to null.
            fragment.arguments = args
            replace(binding.container.id, fragment)
            setReorderingAllowed(true)
            addToBackStack(fragment.javaClass.simpleName)
        }.commit()
        // commit runs asynchronously, so this log may still show the stack as it was before.
        Timber.d("Backstack after: ${describeBackStack()}")
    }

    override fun onBackPressed() {
        Timber.d("backStack ${supportFragmentManager.backStackEntryCount}")
        if (closeOnBack) {
            finish()
        } else {
            // Example: with one fragment shown, the count is 1 and Back pops it, leaving the
            // container empty. With a count of 0, the next Back finishes the activity.
            if (supportFragmentManager.backStackEntryCount > 0) {
                super.onBackPressed()
            } else {
                finish()
            }
        }
    }

    enum class SettingsType {
        ACCOUNT,
        DEVICES,
        INFO,
        HOTEL,
        FAQ,
        FEEDBACK,
        CHATBOT
    }
}
