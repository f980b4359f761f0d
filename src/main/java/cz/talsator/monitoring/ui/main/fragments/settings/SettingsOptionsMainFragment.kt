/*
 * Builds the settings menu screen. It inflates the options layout and wraps it through the base
 * class with the settings title. Once the view exists, it wires each row's click to open either
 * SubjectsActivity or AppSettingsActivity with a SettingsType.
 */
package cz.talsator.monitoring.ui.main.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.main.BaseMainFragment
import cz.talsator.monitoring.ui.settings.AppSettingsActivity
import cz.talsator.monitoring.ui.subjects.SubjectsActivity
import viewbinding.SettingsOptionsBinding

class SettingsOptionsMainFragment : BaseMainFragment<SettingsOptionsBinding>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated against the container without attaching, and the binding is
        // handed to the base class, which returns the view.
        val binding = SettingsOptionsBinding.inflate(inflater, container, false)
        return createContentView(binding, R.string.settings_title)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set only after super.onViewCreated has run on the created view.
        views {
            account.setOnClickListener { openSettings(AppSettingsActivity.SettingsType.ACCOUNT) }
            devices.setOnClickListener { openSettings(AppSettingsActivity.SettingsType.DEVICES) }
            subjects.setOnClickListener { startActivity(SubjectsActivity::class.java) }
            faq.setOnClickListener { openSettings(AppSettingsActivity.SettingsType.FAQ) }
            feedback.setOnClickListener { openSettings(AppSettingsActivity.SettingsType.FEEDBACK) }
            info.setOnClickListener { openSettings(AppSettingsActivity.SettingsType.INFO) }

            // The holiday and chatbot rows are made visible in code, and the holiday row opens the
            // HOTEL settings type.
            holiday.isVisible = true
            holiday.setOnClickListener { openSettings(AppSettingsActivity.SettingsType.HOTEL) }
            chatbot.isVisible = true
            chatbot.setOnClickListener { openSettings(AppSettingsActivity.SettingsType.CHATBOT) }

            // This runs after the feedback listener is set above, so the feedback row is hidden.
            feedback.isVisible = false
        }
    }

    /**
     * Every settings row goes through here: createArguments packs the chosen type into the
     * arguments passed with the activity start.
     */
    private fun openSettings(settingsType: AppSettingsActivity.SettingsType) {
        startActivity(AppSettingsActivity::class.java, AppSettingsActivity.createArguments(settingsType))
    }
}
