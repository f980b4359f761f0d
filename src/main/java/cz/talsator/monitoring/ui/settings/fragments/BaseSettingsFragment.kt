package cz.talsator.monitoring.ui.settings.fragments

import androidx.viewbinding.ViewBinding
import cz.talsator.monitoring.ui.BaseFragment

/**
 * Base fragment used for settings screens
 */
abstract class BaseSettingsFragment<Views : ViewBinding> : BaseFragment<Views>()
