/*
 * A RecyclerView adapter that turns lists of subscription, in-app, hotel and promo code details
 * into one sectioned billing list and draws each kind of row. updateItems first sorts the details
 * into buckets: purchased here, purchased on another platform (productPlatform set) and not
 * purchased. It then rebuilds the shared items list in a fixed order of titles, dividers, rows and
 * subtitles. getItemViewType gives each PurchaseItem subtype a number, onCreateViewHolder turns
 * that number into a holder, and onBindViewHolder casts the item back to the matching type.
 * Unpurchased subscription and in-app rows get a ripple and a click listener that call the
 * constructor callbacks, while purchased rows get neither.
 */
package cz.talsator.monitoring.ui.billing

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.HotelSubscriptionDetail
import cz.talsator.monitoring.core.models.InAppDetail
import cz.talsator.monitoring.core.models.PromoCodeDetail
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.device.models.ProductPlatform
import viewbinding.BillingInAppItemBinding
import viewbinding.ItemBillingSubscriptionBinding
import viewbinding.ItemBillingSubtitleBinding
import viewbinding.ItemBillingTitleBinding
import viewbinding.ItemDividerBinding

/**
 * The context is used to inflate layouts and to resolve strings, colors and theme attributes. The
 * two callbacks are attached only to rows whose detail is not purchased.
 */
class PurchaseAdapter(private val context: Context,
                      private val onSubscriptionClicked: (SubscriptionDetail) -> Unit,
                      private val onInAppClicked: (InAppDetail) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The flat list of rows shown on screen, so an adapter position is an index into it. Only
     * updateItems changes it, and it replaces the whole content on each call.
     */
    private val items = mutableListOf<PurchaseItem>()
    private val inflater = LayoutInflater.from(context)

    fun updateItems(subscriptionDetails: List<SubscriptionDetail>,
                    inAppDetails: List<InAppDetail>,
                    hotelDetail: HotelSubscriptionDetail? = null,
                    promoCodeDetail: PromoCodeDetail? = null) {
        // Clearing first means every call builds the list from scratch rather than adding to the
        // previous one.
        items.clear()

        val unpurchasedItems = mutableListOf<PurchaseItem>()

        val purchasedSubscriptions = mutableListOf<PurchaseItem>()
        val purchasedForeignSubscriptions = mutableListOf<PurchaseItem>()

        val purchasedInApps = mutableListOf<PurchaseItem>()
        val purchasedForeignInApps = mutableListOf<PurchaseItem>()

        // The foreign check comes first because a foreign purchase also passes the plain
        // isPurchased test. With the branches swapped, foreign subscriptions would fall into the
        // local bucket.
        subscriptionDetails.forEach {
            when {
                it.isPurchased && it.productPlatform != null -> {
                    purchasedForeignSubscriptions += PurchaseItem.Subscription(it)
                }

                it.isPurchased -> {
                    purchasedSubscriptions += PurchaseItem.Subscription(it)
                }

                else -> {
                    unpurchasedItems += PurchaseItem.Subscription(it)
                }
            }
        }

        inAppDetails.forEach {
            when {
                it.isPurchased && it.productPlatform != null -> {
                    purchasedForeignInApps += PurchaseItem.InApp(it)
                }

                it.isPurchased -> {
                    purchasedInApps += PurchaseItem.InApp(it)
                }

                else -> {
                    unpurchasedItems += PurchaseItem.InApp(it)
                }
            }
        }

        // Local purchased subscriptions get a title and a divider. Local in-apps follow directly,
        // with no title of their own.
        if (purchasedSubscriptions.isNotEmpty()) {
            items += PurchaseItem.Title(R.string.subscriptions_title)
            items += PurchaseItem.Divider
            items += purchasedSubscriptions
        }

        if (purchasedInApps.isNotEmpty()) {
            items += purchasedInApps
        }

        hotelDetail?.let {
            // Title is a data class, so contains compares by textRes and the subscriptions title
            // is added at most once across these checks. For example, with no purchased
            // subscriptions but both a hotel and a promo code, the list becomes title, hotel row,
            // promo row.
            if (!items.contains(PurchaseItem.Title(R.string.subscriptions_title))) {
                items += PurchaseItem.Title(R.string.subscriptions_title)
            }
            items += PurchaseItem.HotelSubscription(hotelDetail)
        }

        promoCodeDetail?.let {
            if (!items.contains(PurchaseItem.Title(R.string.subscriptions_title))) {
                items += PurchaseItem.Title(R.string.subscriptions_title)
            }
            items += PurchaseItem.PromoCode(promoCodeDetail)
        }

        // A subscription bought on another platform empties the unpurchased bucket, so the "no
        // subscription" section and its offers are not shown at all in that case.
        if (purchasedForeignSubscriptions.isNotEmpty()) {
            unpurchasedItems.clear()
            items += PurchaseItem.Title(R.string.subscriptions_title)
            items += purchasedForeignSubscriptions

            purchasedForeignSubscriptions.forEach {
                // purchasedForeignSubscriptions only receives Subscription items above, so this
                // cast holds. Each foreign subscription adds one subtitle for its platform, and
                // platforms not listed add nothing.
                when ((it as PurchaseItem.Subscription).detail.productPlatform) {
                    ProductPlatform.PLATFORM_IOS,
                    ProductPlatform.PLATFORM_IOS_LOCAL -> {
                        items += PurchaseItem.Subtitle(R.string.foreign_purchase_ios_shared)
                    }
                    ProductPlatform.PLATFORM_ANDROID -> {
                        items += PurchaseItem.Subtitle(R.string.foreign_purchase_android_shared)
                    }
                    ProductPlatform.PLATFORM_WEB,
                    ProductPlatform.PLATFORM_PAYPAL -> {
                        items += PurchaseItem.Subtitle(R.string.foreign_purchase_web_shared)
                    }
                    else -> Unit
                }
            }
        }

        // The offers section is always last: two dividers for spacing, then the "no subscription"
        // title, another divider, and the unpurchased rows in input order (subscriptions before
        // in-apps).
        if (unpurchasedItems.isNotEmpty()) {
            items += PurchaseItem.Divider
            items += PurchaseItem.Divider
            items += PurchaseItem.Title(R.string.no_subscription_title)
            items += PurchaseItem.Divider
            items += unpurchasedItems
        }

        // The list was rebuilt wholesale, so the whole data set is invalidated instead of
        // individual ranges.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * These numbers must stay in step with the branches of onCreateViewHolder. The when needs no
     * else branch because PurchaseItem is sealed.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PurchaseItem.Title -> 0
            is PurchaseItem.Subscription -> 1
            is PurchaseItem.InApp -> 2
            is PurchaseItem.HotelSubscription -> 3
            is PurchaseItem.PromoCode -> 4
            is PurchaseItem.Subtitle -> 5
            // Divider is an object, so it is matched by equality rather than with "is".
            PurchaseItem.Divider -> 6
        }
    }

    /**
     * DividerHolder has no bind method and simply falls through this when. Each cast relies on
     * getItemViewType and onCreateViewHolder having paired this item's type with this holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is TitleHolder -> {
                holder.bind(item as PurchaseItem.Title)
            }
            is SubtitleHolder -> {
                holder.bind(item as PurchaseItem.Subtitle)
            }
            is SubscriptionHolder -> {
                holder.bind(item as PurchaseItem.Subscription)
            }
            is InAppHolder -> {
                holder.bind(item as PurchaseItem.InApp)
            }
            is HotelSubscriptionHolder -> {
                holder.bind(item as PurchaseItem.HotelSubscription)
            }
            is PromoCodeHolder -> {
                holder.bind(item as PurchaseItem.PromoCode)
            }
        }
    }

    /**
     * Hotel and promo code rows reuse the subscription layout but have their own view types and
     * holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                TitleHolder(ItemBillingTitleBinding.inflate(inflater, parent, false))
            }
            1 -> {
                SubscriptionHolder(ItemBillingSubscriptionBinding.inflate(inflater, parent, false))
            }
            2 -> {
                InAppHolder(BillingInAppItemBinding.inflate(inflater, parent, false))
            }
            3 -> {
                HotelSubscriptionHolder(ItemBillingSubscriptionBinding.inflate(inflater, parent, false))
            }
            4 -> {
                PromoCodeHolder(ItemBillingSubscriptionBinding.inflate(inflater, parent, false))
            }
            5 -> {
                SubtitleHolder(ItemBillingSubtitleBinding.inflate(inflater, parent, false))
            }
            6 -> {
                DividerHolder(ItemDividerBinding.inflate(inflater, parent, false))
            }
            else -> {
                // Reached only by a view type number that getItemViewType never returns.
                throw Exception("Unsupported type of item.")
            }
        }
    }

    inner class DividerHolder(views: ItemDividerBinding)
        : RecyclerView.ViewHolder(views.root)

    inner class TitleHolder(private val binding: ItemBillingTitleBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PurchaseItem.Title) {
            binding.textView.text = context.getString(item.textRes)
        }
    }

    inner class SubtitleHolder(private val binding: ItemBillingSubtitleBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PurchaseItem.Subtitle) {
            binding.textView.text = context.getString(item.textRes)
        }
    }

    inner class SubscriptionHolder(private val binding: ItemBillingSubscriptionBinding)
        : RecyclerView.ViewHolder(binding.root) {
        /**
         * applySubscriptionState runs after bindDiscountLabel, so the label text is set even when
         * the purchased state then hides it.
         */
        fun bind(item: PurchaseItem.Subscription) {
            binding.title.formatPlanTitle(item.detail)
            binding.subtitle.formatSubscriptionPrice(item.detail)
            binding.discount.bindDiscountLabel(item.detail)

            // Favourite plans show the favorite label at full opacity, and others are dimmed.
            binding.subscription.applyActiveState(binding.favorite, item.detail.isFavourite)
            binding.subscription.applySubscriptionState(binding.iconPurchased,
                binding.discount,
                item.detail)
            // Disabling the row comes last, on top of whatever click state applySubscriptionState
            // set.
            binding.subscription.isEnabled = item.detail.isEnabled
        }
    }

    inner class InAppHolder(private val binding: BillingInAppItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: PurchaseItem.InApp) {
            binding.title.text = context.getString(R.string.lifetime_premium)
            // Only in-apps bought here or not yet bought get a price line.
            if (item.detail.productPlatform == null) {
                binding.subtitle.formatInAppPrice(item.detail)
            }

            binding.inApp.applyInAppState(binding.iconPurchased, binding.lifeTimeIcon, item.detail)
            binding.inApp.isEnabled = item.detail.isEnabled
        }
    }

    inner class HotelSubscriptionHolder(private val binding: ItemBillingSubscriptionBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: PurchaseItem.HotelSubscription) {
            val detail = item.detail
            val hotelTitle = context.getString(R.string.holidays_hotel_name_title)

            binding.title.text = context.getString(R.string.holidays_premium)
            // The subtitle joins the localized hotel label and the hotel name with a space.
            binding.subtitle.text = "$hotelTitle ${detail.name}"
            binding.iconPurchased.visibility = View.VISIBLE

            // These rows only show information, so they have no ripple and no click handling.
            binding.root.foreground = null
            binding.root.setOnClickListener(null)
        }
    }

    inner class PromoCodeHolder(private val binding: ItemBillingSubscriptionBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: PurchaseItem.PromoCode) {
            val detail = item.detail

            binding.title.text = context.getString(R.string.promo_code)
            binding.subtitle.text = detail.code
            // The purchased icon is always visible here, since a promo code row only exists for a
            // code that is in use.
            binding.iconPurchased.visibility = View.VISIBLE

            binding.root.foreground = null
            binding.root.setOnClickListener(null)
        }
    }

    /**
     * A discount of 0 shows the "basic" label. Any other value is passed in with a percent sign,
     * so 20 becomes the argument "20%". The text color follows the billing period.
     */
    private fun TextView.bindDiscountLabel(detail: SubscriptionDetail) {
        text = if (detail.discount == 0) {
            context.getString(R.string.basic)
        } else {
            context.getString(R.string.discount, "${detail.discount}%")
        }

        setTextColor(ContextCompat.getColor(context, when (detail.period) {
            SubscriptionPeriod.WEEK -> R.color.orange
            SubscriptionPeriod.MONTH -> R.color.blue
            SubscriptionPeriod.YEAR -> R.color.favorite_border
        }))
    }

    /**
     * A local in-app shows the one-time label, the price and the currency separated by spaces, and
     * a foreign one shows empty text.
     */
    private fun TextView.formatInAppPrice(detail: InAppDetail) {
        text = if (detail.productPlatform == null) {
            "${this@PurchaseAdapter.context.getString(R.string.one_time)} ${detail.price} ${detail.currency}"
        } else {
            ""
        }
    }

    /**
     * Picks the per-period price string and fills it with "price currency". Foreign subscriptions
     * show empty text.
     */
    private fun TextView.formatSubscriptionPrice(detail: SubscriptionDetail) {
        text = if (detail.productPlatform == null) {
            this@PurchaseAdapter.context.getString(when (detail.period) {
                SubscriptionPeriod.WEEK -> R.string.price_per_week
                SubscriptionPeriod.MONTH -> R.string.price_per_month
                SubscriptionPeriod.YEAR -> R.string.price_per_year
            }, "${detail.price} ${detail.currency}")
        } else {
            ""
        }
    }

    /**
     * Only yearly plans can show a trial. With freeTrialDays of 7, the trial string is filled with
     * "7" in place of the yearly plan name.
     */
    private fun TextView.formatPlanTitle(detail: SubscriptionDetail) {
        text = when (detail.period) {
            SubscriptionPeriod.WEEK -> this@PurchaseAdapter.context.getString(R.string.weekly_plan)
            SubscriptionPeriod.MONTH -> this@PurchaseAdapter.context.getString(R.string.monthly_plan)

            SubscriptionPeriod.YEAR -> {
                if (detail.freeTrialDays == 0) {
                    this@PurchaseAdapter.context.getString(R.string.yearly_plan)
                } else {
                    this@PurchaseAdapter.context.getString(R.string.days_trial_version,
                            detail.freeTrialDays.toString())
                }
            }
        }
    }

    /**
     * A non-favourite plan is drawn at 0.8 alpha and its favorite label is removed from layout
     * rather than just hidden.
     */
    private fun ViewGroup.applyActiveState(textView: TextView, isFavourite: Boolean) {
        alpha = if (isFavourite) {
            1f
        } else {
            0.8f
        }

        textView.visibility = if (isFavourite) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Purchased: the check icon is shown, the lifetime icon is hidden, and the row has no ripple
     * and no click handling. Not purchased: the reverse, with a click that reports this detail to
     * onInAppClicked.
     */
    private fun ViewGroup.applyInAppState(iconPurchased: ImageView,
                                          lifeTimeIcon: AppCompatImageView, inAppDetail: InAppDetail) {
        iconPurchased.visibility = if (inAppDetail.isPurchased) {
            View.VISIBLE
        } else {
            View.GONE
        }

        lifeTimeIcon.visibility = if (inAppDetail.isPurchased) {
            View.GONE
        } else {
            View.VISIBLE
        }

        if (inAppDetail.isPurchased) {
            foreground = null
            setOnClickListener(null)
        } else {
            val outValue = TypedValue()
            // Resolving with resolveRefs set to true yields the resource id of the theme's
            // selectable background drawable, which is then loaded as the foreground ripple.
            this@PurchaseAdapter.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

            foreground = ContextCompat.getDrawable(this@PurchaseAdapter.context, outValue.resourceId)
            setOnClickListener {
                onInAppClicked(inAppDetail)
            }
        }
    }

    /**
     * Mirrors applyInAppState for subscriptions, except that the discount label hides once the
     * plan is purchased and clicks go to onSubscriptionClicked.
     */
    private fun ViewGroup.applySubscriptionState(iconPurchased: ImageView, discount: MaterialTextView,
                                                 detail: SubscriptionDetail) {
        iconPurchased.visibility = if (detail.isPurchased) {
            View.VISIBLE
        } else {
            View.GONE
        }

        discount.visibility = if (detail.isPurchased) {
            View.GONE
        } else {
            View.VISIBLE
        }

        if (detail.isPurchased) {
            foreground = null
            setOnClickListener(null)
        } else {
            val outValue = TypedValue()
            this@PurchaseAdapter.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

            foreground = ContextCompat.getDrawable(this@PurchaseAdapter.context, outValue.resourceId)
            setOnClickListener {
                onSubscriptionClicked(detail)
            }
        }
    }

    /**
     * The data classes give value equality, which the contains checks in updateItems depend on.
     * Divider is a single shared instance.
     */
    sealed class PurchaseItem {
        data class Title(@StringRes val textRes: Int) : PurchaseItem()
        data class Subtitle(@StringRes val textRes: Int) : PurchaseItem()
        data class Subscription(val detail: SubscriptionDetail) : PurchaseItem()
        data class InApp(val detail: InAppDetail) : PurchaseItem()
        data class HotelSubscription(val detail: HotelSubscriptionDetail) : PurchaseItem()
        data class PromoCode(val detail: PromoCodeDetail) : PurchaseItem()

        object Divider : PurchaseItem()
    }
}
