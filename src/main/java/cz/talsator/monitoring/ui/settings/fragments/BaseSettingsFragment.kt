package cz.talsator.monitoring.ui.settings.fragments

import androidx.viewbinding.ViewBinding
import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.settings.AppSettingsActivity

/**
 * Base fragment used for settings screens
 */
abstract class BaseSettingsFragment<Views : ViewBinding> : BaseFragment<Views>() {

    /**
     * Does nothing when the fragment is detached or hosted by an activity other than
     * AppSettingsActivity.
     */
    protected fun goToFragment(fragment: BaseSettingsFragment<*>) {
        (activity as? AppSettingsActivity)?.showFragment(fragment)
    }
}
