/*
 * Builds a sectioned billing list of subscriptions, one-time purchases and an optional hotel
 * package for a RecyclerView. setItems sorts the incoming details by purchase state and foreign
 * platform into section lists. It then flattens them, with titles, subtitles and dividers, into
 * one item list and refreshes the whole view. getItemViewType maps each item to a view type
 * constant, onCreateViewHolder inflates the matching binding, and onBindViewHolder passes the item
 * to its holder, whose bind methods use the adapter's private extension helpers. Clicks on
 * unpurchased subscription and in-app rows go to the two listeners given at construction, carrying
 * that row's details.
 */
package cz.talsator.monitoring.ui.billing.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.HotelDetails
import cz.talsator.monitoring.core.models.InAppDetail
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.device.models.ForeignPurchasePlatform
import viewbinding.ItemDividerBinding
import viewbinding.BillingInAppItemBinding
import viewbinding.ItemBillingSubscriptionBinding
import viewbinding.ItemBillingSubtitleBinding
import viewbinding.ItemBillingTitleBinding
import r5.ItemClickListener

/**
 * Shows all special packages (subscriptions & in app purchases)
 */
class PurchaseAdapter(
    private val context: Context,
    private val onSubscriptionClicked: ItemClickListener,
    private val onInAppClicked: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; each must
     * stay distinct, or a row would get the wrong layout.
     */
    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_SUBSCRIPTION = 1
        private const val TYPE_IN_APP = 2
        private const val TYPE_HOTEL_SUBSCRIPTION = 3
        private const val TYPE_SUBTITLE = 4
        private const val TYPE_DIVIDER = 5
    }

    /**
     * One row of the list; setItems builds these and every holder's bind takes exactly one
     * subtype.
     */
    sealed class PurchaseItem {
        data class Title(val textRes: Int): PurchaseItem()
        data class Subscription(val details: SubscriptionDetail): PurchaseItem()
        data class InApp(val details: InAppDetail): PurchaseItem()
        data class HotelSubscription(val details: HotelDetails): PurchaseItem()
        data class Subtitle(val textRes: Int): PurchaseItem()
        /**
         * A singleton, so getItemViewType matches it by equality rather than by type.
         */
        object Divider: PurchaseItem()
    }

    /**
     * The flat, ordered rows that adapter positions index into; only setItems changes it, clearing
     * and rebuilding it on every call.
     */
    private val items = mutableListOf<PurchaseItem>()

    private val inflater = LayoutInflater.from(context)

    /**
     * For weekly and monthly plans the title is the plan name, but a yearly plan's title instead
     * shows its trial days. The subtitle fills the period's price string with price and currency
     * joined by a space, e.g. "4.99 EUR".
     */
    @SuppressLint("StringFormatInvalid")
    private fun Pair<TextView, MaterialTextView>.bindSubscriptionDetails(details: SubscriptionDetail) {

        val (titleView, subtitleView) = this

        val plan = when (details.period) {
            SubscriptionPeriod.WEEK -> context.getString(R.string.weekly_plan)
            SubscriptionPeriod.MONTH -> context.getString(R.string.monthly_plan)
            SubscriptionPeriod.YEAR -> {
                val period = details.trialDays
                context.getString(R.string.days_trial_version, period.toString())
            }
        }
        titleView.text = plan

        subtitleView.text = context.getString(when (details.period) {
            SubscriptionPeriod.WEEK -> R.string.price_per_week
            SubscriptionPeriod.MONTH -> R.string.price_per_month
            SubscriptionPeriod.YEAR -> R.string.price_per_year
        }, "${details.price} ${details.currency}")

    }

    /**
     * A zero discount shows the basic label, while any other value is formatted with a percent
     * sign, e.g. 20 becomes "20%" inside the discount string. The text colour depends only on the
     * period.
     */
    @SuppressLint("StringFormatInvalid")
    private fun TextView.bind(details: SubscriptionDetail) {
        this.text = if(details.discount == 0) {
            this.context.getString(R.string.basic)
        } else {
            this.context.getString(R.string.discount, "${details.discount}%")
        }
        this.setTextColor(ContextCompat.getColor(this.context, when(details.period) {
            SubscriptionPeriod.WEEK -> R.color.orange
            SubscriptionPeriod.MONTH -> R.color.blue
            SubscriptionPeriod.YEAR -> R.color.favorite_border
        }))
    }

    /**
     * Produces "<one-time label> <price> <currency>" by plain concatenation rather than a
     * formatted resource.
     */
    @SuppressLint("SetTextI18n")
    private fun TextView.bind(details: InAppDetail) {
        val title = this@PurchaseAdapter.context.getString(R.string.one_time)

        this.text = (
                title + " " +
                details.price + " " + details.currency
                )
    }

    /**
     * Non-favourite rows are dimmed to 80% opacity and their badge removed from layout.
     */
    private fun ViewGroup.setFavoriteState(isFavorite: Boolean, badgeView: TextView) {
        alpha = if(isFavorite) 1.0f else 0.8f

        badgeView.visibility = if(isFavorite) View.VISIBLE else View.GONE
    }


    /**
     * Purchased rows show the purchased icon, hide the discount and lose both ripple and click.
     * Other rows get the theme's selectable background as foreground and report their details to
     * onSubscriptionClicked. Both branches set foreground and listener because RecyclerView reuses
     * views, and a recycled row could otherwise keep the previous item's state.
     */
    private fun Triple<ViewGroup, ImageView, MaterialTextView>.bind(
        details: SubscriptionDetail) {

        val (parentView, iconView, discountView) = this

        val isBilling = details.isPurchased

        iconView.visibility = if (isBilling) View.VISIBLE else View.GONE

        discountView.visibility = if (isBilling) View.GONE else View.VISIBLE

        // Block and click listener
        if (isBilling) {
            parentView.foreground = null
            parentView.setOnClickListener(null)
        } else {
            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            parentView.foreground = ContextCompat.getDrawable(context, outValue.resourceId)
            parentView.setOnClickListener { onSubscriptionClicked.onItemClick(details) }
        }
    }

    /**
     * Same purchased/unpurchased handling as the subscription version, but without a discount view
     * and reporting clicks to onInAppClicked.
     */
    private fun Pair<ViewGroup, ImageView>.bind(
        details: InAppDetail) {

        val (parentView, iconView) = this

        val isBilling = details.isPurchased

        iconView.visibility = if (isBilling) View.VISIBLE else View.GONE

        // Block and click listener
        if (isBilling) {
            parentView.foreground = null
            parentView.setOnClickListener(null)
        } else {
            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            parentView.foreground = ContextCompat.getDrawable(context, outValue.resourceId)
            parentView.setOnClickListener { onInAppClicked.onItemClick(details) }
        }
    }

    /**
     * Example: one purchased local monthly subscription, one unpurchased yearly one, one
     * unpurchased in-app and no hotel give seven rows. These are the subscriptions title, the
     * monthly row, a divider, the no-subscription title, a divider, the yearly row and the in-app
     * row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(subscriptionDetails: List<SubscriptionDetail>, inAppDetails: List<InAppDetail>, hotelDetails: HotelDetails? = null) {

        items.clear()

        val sectionSubscriptions = mutableListOf<PurchaseItem>()
        val sectionForeignSubscriptions = mutableListOf<PurchaseItem>()
        val sectionInApp = mutableListOf<PurchaseItem>()
        val sectionForeignInApp = mutableListOf<PurchaseItem>()
        val sectionNoSubscription = mutableListOf<PurchaseItem>()

        // The foreign check must come first, since a purchased foreign item would also satisfy the
        // plain purchased branch. Unpurchased subscriptions and in-apps share one section.
        subscriptionDetails.forEach {
            when {
                it.isPurchased && it.foreignPlatform != null -> sectionForeignSubscriptions.add(PurchaseItem.Subscription(it))
                it.isPurchased -> sectionSubscriptions.add(PurchaseItem.Subscription(it))
                else -> sectionNoSubscription.add(PurchaseItem.Subscription(it))
            }
        }
        inAppDetails.forEach {
            when {
                it.isPurchased && it.foreignPlatform != null -> sectionForeignInApp.add(PurchaseItem.InApp(it))
                it.isPurchased -> sectionInApp.add(PurchaseItem.InApp(it))
                else -> sectionNoSubscription.add(PurchaseItem.InApp(it))
            }
        }

        // Only add sections that are not empty
        if(sectionSubscriptions.isNotEmpty()) {
            items.add(PurchaseItem.Title(R.string.subscriptions_title))
            items.addAll(sectionSubscriptions)
        }
        // Purchased in-app rows get no title of their own and follow the purchased subscriptions
        // directly, or open the list when there are none.
        if(sectionInApp.isNotEmpty()) {
            items.addAll(sectionInApp)
        }

        // The contains check relies on data class equality, so any earlier Title with the same
        // resource counts as present.
        if(hotelDetails != null) {
            if (!items.contains(PurchaseItem.Title(R.string.subscriptions_title))) {
                items.add(PurchaseItem.Title(R.string.subscriptions_title))
            }
            items.add(PurchaseItem.HotelSubscription(hotelDetails))
        }

        // When any foreign subscription is purchased, all unpurchased offers are dropped, so the
        // no-subscription section is never shown.
        if(sectionForeignSubscriptions.isNotEmpty()) {
            sectionNoSubscription.clear()

            items.add(PurchaseItem.Title(R.string.subscriptions_title))

            items.addAll(sectionForeignSubscriptions)

            // Note the platform on which each foreign subscription was bought
            sectionForeignSubscriptions.mapNotNull {
                when ((it as PurchaseItem.Subscription).details.foreignPlatform) {
                    ForeignPurchasePlatform.PLATFORM_IOS, ForeignPurchasePlatform.PLATFORM_IOS_LOCAL -> R.string.foreign_purchase_ios_shared
                    ForeignPurchasePlatform.PLATFORM_ANDROID -> R.string.foreign_purchase_android_shared
                    ForeignPurchasePlatform.PLATFORM_PAYPAL, ForeignPurchasePlatform.PLATFORM_WEB -> R.string.foreign_purchase_web_shared
                    else -> null
                }
            }.forEach {
                items.add(PurchaseItem.Subtitle(it))
            }
        }

        // The unpurchased section is framed by a divider on each side of its title.
        if(sectionNoSubscription.isNotEmpty()) {
            items.add(PurchaseItem.Divider)
            items.add(PurchaseItem.Title(R.string.no_subscription_title))
            items.add(PurchaseItem.Divider)
            items.addAll(sectionNoSubscription)
        }

        // The list is replaced wholesale without diffing, so every visible row rebinds.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The when is exhaustive over the sealed class, so adding a PurchaseItem subtype forces a new
     * view type here.
     */
    override fun getItemViewType(position: Int): Int {
        return when(items[position]) {
            is PurchaseItem.Title -> TYPE_TITLE
            is PurchaseItem.Subscription -> TYPE_SUBSCRIPTION
            is PurchaseItem.InApp -> TYPE_IN_APP
            is PurchaseItem.HotelSubscription -> TYPE_HOTEL_SUBSCRIPTION
            is PurchaseItem.Subtitle -> TYPE_SUBTITLE
            PurchaseItem.Divider -> TYPE_DIVIDER
        }
    }

    /**
     * Divider rows have no branch because DividerHolder has nothing to bind. The casts depend on
     * onCreateViewHolder creating the holder that matches the item's view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is TitleHolder -> holder.bind(item as PurchaseItem.Title)
            is SubscriptionHolder -> holder.bind(item as PurchaseItem.Subscription)
            is InAppHolder -> holder.bind(item as PurchaseItem.InApp)
            is HotelHolder -> holder.bind(item as PurchaseItem.HotelSubscription)
            is SubtitleHolder -> holder.bind(item as PurchaseItem.Subtitle)
        }
    }

    /**
     * Hotel rows reuse the subscription layout but get their own holder and view type, so the two
     * are never recycled into each other.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> TitleHolder(ItemBillingTitleBinding.inflate(inflater, parent, false))
            TYPE_SUBSCRIPTION -> SubscriptionHolder(ItemBillingSubscriptionBinding.inflate(inflater, parent, false))
            TYPE_IN_APP -> InAppHolder(BillingInAppItemBinding.inflate(inflater, parent, false))
            TYPE_HOTEL_SUBSCRIPTION -> HotelHolder(ItemBillingSubscriptionBinding.inflate(inflater, parent, false))
            TYPE_SUBTITLE -> SubtitleHolder(ItemBillingSubtitleBinding.inflate(inflater, parent, false))
            TYPE_DIVIDER -> DividerHolder(ItemDividerBinding.inflate(inflater, parent, false))
            else -> throw Exception("Unsupported type of item.")
        }
    }

    inner class TitleHolder(private val binding: ItemBillingTitleBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PurchaseItem.Title) {
            binding.title.setText(context.getString(item.textRes))
        }
    }

    inner class SubtitleHolder(private val binding: ItemBillingSubtitleBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PurchaseItem.Subtitle) {
            binding.text.setText(context.getString(item.textRes))
        }
    }

    inner class SubscriptionHolder(private val binding: ItemBillingSubscriptionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PurchaseItem.Subscription) {
            Pair(binding.title, binding.subtitle).bindSubscriptionDetails(item.details)
            binding.discount.bind(item.details)

            // Favorite
            binding.subscription.setFavoriteState(item.details.isFavorite, binding.favorite)

            Triple(binding.subscription, binding.iconPurchased, binding.discount).bind(item.details)
        }
    }

    inner class InAppHolder(private val binding: BillingInAppItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PurchaseItem.InApp) {
            // Every in-app row carries the same lifetime title; only the price line and purchased
            // state vary.
            binding.title.text = context.getString(R.string.lifetime_premium)
            binding.subtitle.bind(item.details)
            Pair(binding.inApp, binding.iconPurchased).bind(item.details)
        }
    }

    inner class HotelHolder(private val binding: ItemBillingSubscriptionBinding): RecyclerView.ViewHolder(binding.root) {

        /**
         * The subtitle joins the localized label and the hotel name with a space, e.g. "<label>
         * Sea View".
         */
        @SuppressLint("SetTextI18n")
        fun bind(item: PurchaseItem.HotelSubscription) {

            val hotelName = context.getString(R.string.holidays_hotel_name_title)

            binding.title.text = context.getString(R.string.holidays_premium)
            binding.subtitle.text = "$hotelName ${item.details.hotelName}"

            // Shown as already purchased and not clickable
            binding.iconPurchased.visibility = View.VISIBLE
            binding.root.foreground = null
            binding.root.setOnClickListener(null)
        }
    }

    /**
     * Holds a static divider view and is never bound.
     */
    inner class DividerHolder(binding: ItemDividerBinding): RecyclerView.ViewHolder(binding.root)
}
