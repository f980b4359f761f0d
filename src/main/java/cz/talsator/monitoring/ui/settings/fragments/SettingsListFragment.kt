/*
 * Builds the top-level settings menu: onCreateView inflates the options layout and wraps it with a
 * titled toolbar through bindViewWithToolbar, and onViewCreated, which Android calls after
 * onCreateView returns, wires a click handler onto each menu row. Most rows push a new settings
 * fragment through goToFragment, while the subjects row starts a separate activity.
 */
package cz.talsator.monitoring.ui.settings.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible

import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.settings.devices.DevicesFragment
import cz.talsator.monitoring.ui.settings.faq.FaqFragment
import cz.talsator.monitoring.ui.settings.feedback.FeedbackFragment
import cz.talsator.monitoring.ui.settings.hotel.HotelFragment
import cz.talsator.monitoring.ui.subjects.SubjectsActivity

import viewbinding.SettingsOptionsBinding

class SettingsListFragment : BaseSettingsFragment<SettingsOptionsBinding>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // the container itself.
        val binding = SettingsOptionsBinding.inflate(inflater, container, false)
        // The title string is handed to bindViewWithToolbar together with the binding, so each settings
        // screen supplies its own heading here.
        return bindViewWithToolbar(binding, R.string.settings_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        views {
            account.setOnClickListener {
                goToFragment(AccountFragment())
            }

            devices.setOnClickListener {
                goToFragment(DevicesFragment())
            }

            subjects.setOnClickListener {
                // Subjects opens as its own activity instead of a fragment inside this settings
                // flow.
                startActivity(SubjectsActivity::class.java)
            }
            // The holiday row is forced visible here whatever visibility the layout gives it.
            holiday.isVisible = true
            holiday.setOnClickListener {
                goToFragment(HotelFragment())
            }

            faq.setOnClickListener {
                goToFragment(FaqFragment())
            }

            feedback.setOnClickListener {
                goToFragment(FeedbackFragment())
            }

            info.setOnClickListener {
                goToFragment(AboutFragment())
            }
        }
    }
}
