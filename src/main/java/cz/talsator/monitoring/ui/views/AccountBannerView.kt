/*
 * Shows one account banner inside a constraint layout and fills its icon, title and subtitle from
 * an AccountVM.AccountBannerState. bindState picks a branch for the state, and the two private
 * helpers turn a SubscriptionPeriod into plan text and price text. Each call overwrites only the
 * views its branch touches, so anything a branch skips keeps what an earlier call set.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.ui.access.AccountVM
import viewbinding.AccountBannerViewBinding

class AccountBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated with attachToParent true, so the banner's views become children of
     * this layout as soon as it is constructed.
     */
    private val binding = AccountBannerViewBinding.inflate(LayoutInflater.from(context), this, true)

    private fun setPriceText(
        textView: TextView,
        period: SubscriptionPeriod,
        price: String,
        currency: String
    ) {
        // Each period maps to its own string, which gets price and currency as a single argument:
        // price "4.99" with currency "EUR" is passed as "4.99 EUR".
        val priceRes = when (period) {
            SubscriptionPeriod.WEEK -> R.string.price_per_week
            SubscriptionPeriod.MONTH -> R.string.price_per_month
            SubscriptionPeriod.YEAR -> R.string.price_per_year
        }
        textView.text = context.getString(priceRes, "$price $currency")
    }

    private fun setPlanText(textView: TextView, period: SubscriptionPeriod) {
        textView.text = when (period) {
            SubscriptionPeriod.WEEK -> context.getString(R.string.weekly_plan)
            SubscriptionPeriod.MONTH -> context.getString(R.string.monthly_plan)
            SubscriptionPeriod.YEAR -> context.getString(R.string.yearly_plan)
        }
    }

    /**
     * The container's activated flag is set to true for promo code and subscription, set to false
     * for upgrade, and left as it was for hotel premium.
     */
    fun bindState(state: AccountVM.AccountBannerState) {
        when (state) {
            is AccountVM.AccountBannerState.HotelPremium -> {
                binding.icon.setImageResource(R.drawable.ic_checked)
                binding.title.text = context.getString(R.string.holidays_premium)
                // The hotel name is put into the resource text with String.format rather than
                // through getString arguments.
                binding.subtitle.text = context.getString(R.string.holidays_hotel_name_title).format(state.hotelName)
            }
            is AccountVM.AccountBannerState.PromoCodePremium -> {
                binding.container.isActivated = true
                binding.icon.setImageResource(R.drawable.ic_checked)
                binding.title.text = context.getString(R.string.promo_code)
                binding.subtitle.text = state.name
            }
            is AccountVM.AccountBannerState.SubscriptionPremium -> {
                binding.container.isActivated = true
                binding.icon.setImageResource(R.drawable.ic_checked)
                setPlanText(binding.title, state.period)
                // For a foreign purchase the subtitle is not written, so it keeps the text from
                // the previous bind.
                if (!state.isForeignPurchase) {
                    setPriceText(binding.subtitle, state.period, state.price, state.currency)
                }
            }
            AccountVM.AccountBannerState.UpgradeToPremium -> {
                binding.container.isActivated = false
                binding.icon.setImageResource(R.drawable.ic_ring)
                binding.title.text = context.getString(R.string.payment_banner_title)
                binding.subtitle.text = context.getString(R.string.payment_banner_subtitle)
            }
            // Loading changes nothing, so the banner stays as it was last bound.
            AccountVM.AccountBannerState.Loading -> Unit
        }
    }
}
