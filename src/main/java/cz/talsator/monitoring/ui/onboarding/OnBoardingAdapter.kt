/*
 * Feeds a fixed list of five onboarding pages to the activity's ViewPager2. Each page inflates
 * FragmentOnboardingBinding, and bind fills its icon, title and message from the page's resource
 * ids. The activity calls isLastPosition to swap its navigation for the get-started button. Since
 * the list never changes, positions serve as item ids.
 */
package cz.talsator.monitoring.ui.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.talsator.annie3.R
import viewbinding.FragmentOnboardingBinding

class OnBoardingAdapter : RecyclerView.Adapter<OnBoardingAdapter.PageViewHolder>() {

    private companion object {
        /**
         * The order here is the paging order; the last entry, at index 4, is the one
         * isLastPosition reports.
         */
        private val pages = listOf(
            OnBoardingPage(R.drawable.onboarding_1, R.string.onboarding_title_welcome_clone, R.string.onboarding_subtitle_welcome_clone),
            OnBoardingPage(R.drawable.onboarding_2, R.string.onboarding_title_install_clone, R.string.onboarding_subtitle_set_up_clone),
            OnBoardingPage(R.drawable.onboarding_3, R.string.onboarding_title_pairing_clone, R.string.onboarding_subtitle_pairing_clone),
            OnBoardingPage(R.drawable.onboarding_4, R.string.onboarding_title_login_clone, R.string.onboarding_subtitle_login_clone),
            OnBoardingPage(R.drawable.onboarding_5, R.string.onboarding_title_why_clone, R.string.onboarding_subtitle_why_clone)
        )
    }

    /**
     * Negative or out-of-range positions give false; only pages.size - 1, which is 4, gives true.
     */
    fun isLastPosition(position: Int) = position == pages.size - 1

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.bind(pages[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val binding = FragmentOnboardingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PageViewHolder(binding)
    }

    /**
     * The position is usable as a stable id only because the page list is constant.
     */
    override fun getItemId(position: Int) = position.toLong()
    override fun getItemCount(): Int = pages.size

    inner class PageViewHolder(private val binding: FragmentOnboardingBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(onBoardingPage: OnBoardingPage) {
            with(binding) {
                icon.setImageResource(onBoardingPage.iconRes)
                // Strings are resolved through the view's context, so they follow that context's
                // configuration.
                title.text = title.context.getString(onBoardingPage.textRes)
                message.text = message.context.getString(onBoardingPage.messageRes)
            }
        }
    }

    /**
     * Holds resource ids, not loaded values; they are resolved only when bind runs.
     */
    data class OnBoardingPage(val iconRes: Int, val textRes: Int, val messageRes: Int)
}
