/*
 * Shows the About screen by passing the inflated layout and a title string to bindViewWithToolbar.
 * It then wires the website, social and rate buttons to open links and fills in the version text.
 * A link button is shown only when its URL resource is non-empty. Every link is launched through
 * startActivityIfResolvable.
 */
package cz.talsator.monitoring.ui.settings.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.StringRes
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivityIfResolvable
import viewbinding.FragmentAboutBinding

class AboutFragment : BaseSettingsFragment<FragmentAboutBinding>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return bindViewWithToolbar(FragmentAboutBinding.inflate(inflater, container, false), R.string.settings_info)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        views {
            website.bindLinkButton(R.string.web_site)
            facebook.bindLinkButton(R.string.facebook_site)
            twitter.bindLinkButton(R.string.twitter_site)
            rateUs.setOnClickListener { startActivityIfResolvable(playStoreIntent) }
            version.text = "5.2.5"
        }
    }

    /**
     * When the string is empty, visibility is left untouched, so a button hidden in the layout
     * stays hidden with no listener; otherwise the button is made visible and opens the URL with
     * ACTION_VIEW.
     */
    private fun Button.bindLinkButton(@StringRes urlRes: Int) {
        val url: String = getString(urlRes)
        if (url.isNotEmpty()) {
            visibility = View.VISIBLE
            setOnClickListener { startActivityIfResolvable(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }

    private companion object {
        /**
         * Built once in the companion and shared by every instance, pointing at the store listing
         * for this app's package id.
         */
        private val playStoreIntent: Intent =
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/details?id=cz.talsator.annie3")
            }
    }
}
