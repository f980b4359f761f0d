/*
 * Decides whether to show a paged onboarding walkthrough and, once the user skips or finishes it,
 * opens PairingActivity. On the first entry, onFirstEnter asks the view model to check, and the
 * answer arrives through the show LiveData. showOnBoarding then either wires the pager, its
 * indicator and the buttons, or hides navigation and requests permissions at once. Skip or
 * get-started calls finishOnBoarding, which sets finishAsked before telling the view model to
 * complete. The done emission that follows opens the pairing screen.
 */
package cz.talsator.monitoring.ui.onboarding

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import viewbinding.OnboardingBinding

class OnBoardingActivity : BaseActivity<OnboardingBinding>() {

    /**
     * Koin's viewModel delegate keeps this instance across recreation, so the show and done values
     * it holds outlive the activity.
     */
    private val viewModel by viewModel<OnBoardingViewModel>()

    private val adapter by lazy {
        OnBoardingAdapter().apply {
            // Stable ids rely on OnBoardingAdapter.getItemId, which returns the position.
            setHasStableIds(true)
        }
    }

    /**
     * One instance is kept so finishOnBoarding can unregister the same callback that
     * showOnBoarding registered.
     */
    private val pageListener = PageChangeListener()

    // Set when this screen finishes onboarding, so a done value kept from before a recreation
    // opens nothing.
    private var finishAsked = false

    override fun onFirstEnter(firstEnter: Boolean) {
        super.onFirstEnter(firstEnter)
        Timber.d("onEnterAnimationComplete()")
        // The check is requested only on first entry; later entries rely on the show value the
        // view model already holds.
        if (firstEnter) {
            Timber.d("onEnterAnimationComplete(): check OnBoarding")
            viewModel.checkShowOnBoarding()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the show observer is added, because showOnBoarding reaches
        // every view through it.
        binding = OnboardingBinding.inflate(layoutInflater)

        Timber.d("onCreate()")
        // A new observer gets the current show value again, so showOnBoarding can run again after
        // a recreation.
        observeNonNull(viewModel.show) {
            showOnBoarding(it)
        }
    }

    private fun showOnBoarding(show: Boolean) {
        Timber.d("observeShowOnBoarding(): show $show")
        // Each call adds another observer on done; only the first to see a finish asked on this
        // screen launches PairingActivity.
        observeNonNull(viewModel.done) {
            if (finishAsked) {
                finishAsked = false
                startActivity(PairingActivity::class.java)
            }
        }

        applyToBinding {
            // Skip is wired in both branches, so leaving is possible whether or not the pages are
            // shown.
            skip.setOnClickListener {
                logEvent("skip_onboarding")
                finishOnBoarding()
            }
            if (show) {
                Timber.d("observeShowOnBoarding(): showing")
                pager.adapter = adapter
                indicator.setViewPager(pager)
                pager.registerOnPageChangeCallback(pageListener)
                next.setOnClickListener {
                    pager.currentItem = pager.currentItem + 1
                }
                getStarted.setOnClickListener {
                    logEvent("onboarding_done")
                    finishOnBoarding()
                }
            } else {
                Timber.d("observeShowOnBoarding(): not showing")
                next.isVisible = false
                // With no walkthrough, the pager gets no adapter and permissions are requested
                // straight away.
                requestAllPermissions()
            }
        }
    }

    private fun finishOnBoarding() {
        Timber.d("finishOnBoarding()")
        // Unregistering stops later page changes from requesting permissions again after
        // finishing.
        binding.pager.unregisterOnPageChangeCallback(pageListener)
        // This is set before completeOnBoarding, so the done emission that follows finds it true.
        finishAsked = true
        viewModel.completeOnBoarding()
    }

    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            applyToBinding {
                // With five pages, only position 4 counts as last.
                val last = this@OnBoardingActivity.adapter.isLastPosition(position)
                groupNavigation.isVisible = !last
                getStarted.isVisible = last

                // Reaching the last page requests permissions, as the branch without a walkthrough
                // does.
                if(last) {
                    requestAllPermissions()
                }
            }
        }
    }
}
