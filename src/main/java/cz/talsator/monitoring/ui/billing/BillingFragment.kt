/*
 * Shows the purchase screen: an account-status line, a benefits pager, a list of purchasable
 * subscriptions and a lifetime item, and footer links. onViewCreated registers observers on the
 * two view models, and each show* handler turns one state stream into UI, dialogs and loading
 * changes. Taps in PurchaseAdapter start purchases through BillingVM, and the results come back on
 * the purchase LiveData streams. FCM group or subscription change messages reload billing details
 * and account state. When the host is FullScreenBillingDialogActivity in cart-sale mode and the
 * account is on Trial, MasterService is bound to show a live trial countdown, and onDestroy
 * unbinds it.
 */
package cz.talsator.monitoring.ui.billing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.StringRes
import androidx.core.net.toUri
import androidx.core.view.isVisible
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.HotelSubscriptionDetail
import cz.talsator.monitoring.core.models.PromoCodeDetail
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.configurePager
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.startActivityIfResolvable
import cz.talsator.monitoring.firebaseMessaging.UserFirebaseMessagingService
import cz.talsator.monitoring.helpers.TimeHelper
import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.billing.fragments.benefits.FullAccountBenefitsAdapter
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.dialogs.PurchaseSuccessDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.monitoring.master.MasterService
import cz.talsator.monitoring.ui.settings.AppSettingsActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.model.MessageType2
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.joda.time.DateTime
import timber.log.Timber
import viewbinding.BenefitsPagerBinding
import viewbinding.BillingFragmentBinding
import viewbinding.PurchasedItemsBinding
import viewbinding.SaleInfoBinding
import java.util.concurrent.TimeUnit

class BillingFragment : BaseFragment<BillingFragmentBinding>() {
    /**
     * Both view models come from Koin's viewModel delegate, so they are scoped to this fragment
     * rather than shared with the host activity.
     */
    private val billingVM by viewModel<BillingVM>()
    private val accountVM by viewModel<AccountVM>()

    /**
     * These extra bindings wrap the same root view as the main binding and are null before
     * onCreateView and after onDestroy; the apply* helpers rely on that null to skip work.
     */
    private var benefitsSlideViews: BenefitsPagerBinding? = null
    private var billingItemsViews: PurchasedItemsBinding? = null
    private var footerViews: SaleInfoBinding? = null

    /**
     * Created on first use, which is showBenefits during onViewCreated.
     */
    private val benefitsAdapter by lazy { FullAccountBenefitsAdapter() }

    /**
     * requireActivity() runs when the adapter is first built, so first access must happen while
     * attached; here that is onViewCreated. The first callback handles subscription rows and the
     * second handles the lifetime (in-app) row. Each logs an analytics event and then hands the
     * activity to BillingVM to launch the store purchase flow.
     */
    private val purchaseAdapter by lazy {
        PurchaseAdapter(
            requireActivity(),
            { detail ->
                val screenKey = when (detail.period) {
                    SubscriptionPeriod.WEEK -> "purchase_week_click"
                    SubscriptionPeriod.MONTH -> "purchase_month_click"
                    SubscriptionPeriod.YEAR -> "purchase_year_click"
                }
                logEvent(screenKey)

                billingVM.startSubscriptionPurchase(requireActivity(), detail)
            },
            { detail ->
                logEvent("purchase_lifetime_click")

                billingVM.startInAppPurchase(requireActivity(), detail)
            }
        )
    }

    /**
     * masterService is set only in onServiceConnected, and serviceBound guards unbindMasterService
     * so that an unbind without a live connection is skipped.
     */
    private var masterService: MasterService? = null
    private var serviceBound: Boolean = false

    /**
     * The block is silently skipped when the binding is null, for example after onDestroy.
     */
    private inline fun applyBillingItemsViews(block: PurchasedItemsBinding.() -> Unit) {
        billingItemsViews?.let { it.block() }
    }

    private inline fun applyBenefitsViews(block: BenefitsPagerBinding.() -> Unit) {
        benefitsSlideViews?.let { it.block() }
    }

    private inline fun applyFooterViews(block: SaleInfoBinding.() -> Unit) {
        footerViews?.let { it.block() }
    }

    /**
     * The inflated view is not attached to the container. The three extra bindings are built from
     * the root returned by bindView, so their views must exist in that hierarchy; ViewBinding.bind
     * throws if a required id is missing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BillingFragmentBinding.inflate(inflater, container, false)

        return bindView(binding).apply {
            benefitsSlideViews = BenefitsPagerBinding.bind(this)
            billingItemsViews = PurchasedItemsBinding.bind(this)
            footerViews = SaleInfoBinding.bind(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered before any load request below so that the states those requests
        // produce reach these handlers.
        observeNonNull(accountVM.userAccountState, ::showAccountState)
        observeNonNull(billingVM.billingDetailsLiveData, ::showBillingDetails)
        observeNonNull(billingVM.purchaseSubscriptionLiveData, ::showPurchaseSubscriptionState)
        observeNonNull(billingVM.purchaseInAppLiveData, ::showPurchaseInAppState)

        applyBillingItemsViews {
            billingItems.adapter = purchaseAdapter
            // Restore only reloads billing details; restored purchases then appear through
            // showBillingDetails and the account refresh it triggers.
            alreadyPurchased.setOnClickListener {
                logEvent("click_restore_purchase")

                reloadBillingDetails()
            }
        }

        // Each button is revealed only if its URL string is non-empty; see setupUrlButton.
        applyFooterViews {
            setupUrlButton(the = managePurchases, urlRes = R.string.billing_subscription_url)
            setupUrlButton(the = tos, urlRes = R.string.tos_url)
            setupUrlButton(the = privacyPolicy, urlRes = R.string.privacy_url)
        }

        // A new collector is launched on every view creation.
        collectFcmMessages()
        showBenefits()

        // The result feeds isRegisteredUserState, which is read when a purchase-success dialog is
        // built.
        accountVM.checkIsRegisteredUser()
    }

    /**
     * The bindings are cleared here rather than in onDestroyView. Unbinding happens only for the
     * cart-sale host, the same condition under which showAccountState binds.
     */
    override fun onDestroy() {
        Timber.d("onDestroy")

        footerViews = null
        billingItemsViews = null
        benefitsSlideViews = null

        (activity as? FullScreenBillingDialogActivity)?.let {
            if (it.isCartSale()) {
                unbindMasterService()
            }
        }

        super.onDestroy()
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. serviceBound becomes true only in
     * onServiceConnected, so an unbind before the connection completes takes the "not bound"
     * branch. Nothing happens when the fragment has no activity.
     */
    private fun bindMasterService() {
        activity?.let {
            Intent(it, MasterService::class.java).also { intent ->
                it.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * unbindService throws IllegalArgumentException for an unregistered connection, so failures
     * are caught and logged instead of crashing onDestroy. With no activity, the flag is still
     * reset.
     */
    private fun unbindMasterService() {
        try {
            if (serviceBound) {
                Timber.d("Base Billing Fragment: Stopping master service")

                activity?.unbindService(serviceConnection)

                serviceBound = false
            } else {
                Timber.d("Base Billing Fragment: Service is not bound - unable to stop")
            }
        } catch (e: Exception) {
            Timber.e("Failed to unbind master service due to: $e")
        }
    }

    private fun collectFcmMessages() {
        launch {
            // Messages are processed one at a time in the collector.
            UserFirebaseMessagingService.messages.collect {
                Timber.tag("fcm").d("FCM ${it.data}")

                val messageType = it.data["messageType"]
                // A message with no messageType entry is ignored.
                if (messageType != null) {
                    try {
                        // valueOf throws for names that are not MessageType2 constants; the catch
                        // below logs that and collection continues.
                        when (MessageType2.valueOf(messageType)) {
                            MessageType2.BROADCAST_GROUP_CHANGE,
                            MessageType2.BROADCAST_GROUP_REGISTERED,
                            MessageType2.BROADCAST_SUBSCRIPTION_CHANGE -> {
                                // A change message reloads billing details and forces an account
                                // refresh, the same pair used by the no-internet retry.
                                billingVM.loadBillingDetails()

                                accountVM.fetchUserAccountState(true)
                                // Suspending inside collect holds back the next message, so a
                                // burst of change messages triggers at most one reload every three
                                // seconds.
                                delay(TimeUnit.SECONDS.toMillis(3))
                            }

                            else -> {
                                Timber.tag("fcm").w("Unhandled FCM type $messageType")
                            }
                        }
                    } catch (error: Throwable) {
                        Timber.e(error)
                    }
                }
            }
        }
    }

    private fun showBillingDetails(state: BillingVM.BillingDetailsState) {
        // The loading indicator shows only for Loading; every other state hides it.
        setLoadingState(state is BillingVM.BillingDetailsState.Loading)

        withBinding {
            when (state) {
                is BillingVM.BillingDetailsState.BillingLoaded -> {
                    val billingDetails = state.billingDetails
                    val subscriptionDetails = billingDetails.subscriptions

                    applyFooterViews {
                        // The button shows only when some purchased subscription has a null
                        // productPlatform. If every purchased item has a platform set, or nothing
                        // is purchased, it is hidden.
                        managePurchases.isVisible = subscriptionDetails.any {
                            it.isPurchased && it.productPlatform == null
                        }
                    }

                    // The account state is refreshed after each successful load so the status line
                    // follows the newly loaded purchases.
                    accountVM.fetchUserAccountState()

                    purchaseAdapter.updateItems(
                        subscriptionDetails = subscriptionDetails,
                        inAppDetails = billingDetails.inApps
                    )
                }

                is BillingVM.BillingDetailsState.Error -> {
                    showErrorDialog(R.string.error_load_purchases_shared)
                }

                is BillingVM.BillingDetailsState.NoInternetError -> {
                    // The dialog's confirm action retries both loads.
                    showNoInternetDialog(R.string.confirm_button_title) {
                        billingVM.loadBillingDetails()
                        accountVM.fetchUserAccountState(true)
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * The key combines period and purchase state. For example, a MONTH subscription with
     * purchaseState 2 gives "purchase_month_pending", and any value other than 1 or 2 gives the
     * "_unspecified" variant.
     */
    private fun getPurchaseMessageKey(result: SubscriptionPurchaseResult): String {
        // 1 = purchased, 2 = pending
        val purchaseState = result.purchase.purchaseState
        val subscription = result.subscriptionDetail

        return when (subscription.period) {
            SubscriptionPeriod.WEEK -> {
                when (purchaseState) {
                    1 -> "purchase_week_purchased"
                    2 -> "purchase_week_pending"
                    else -> "purchase_week_unspecified"
                }
            }
            SubscriptionPeriod.MONTH -> {
                when (purchaseState) {
                    1 -> "purchase_month_purchased"
                    2 -> "purchase_month_pending"
                    else -> "purchase_month_unspecified"
                }
            }
            SubscriptionPeriod.YEAR -> {
                when (purchaseState) {
                    1 -> "purchase_year_purchased"
                    2 -> "purchase_year_pending"
                    else -> "purchase_year_unspecified"
                }
            }
        }
    }

    /**
     * With an AppSettingsActivity host whose isFragmentShown is true, every state is ignored,
     * including loading changes. The success branch below sets that flag, so after one success
     * dialog later states are dropped in that activity.
     */
    private fun showPurchaseSubscriptionState(state: BillingVM.PurchaseSubscriptionState) {
        val activity = activity
        if (activity is AppSettingsActivity && activity.isFragmentShown) {
            return
        }

        setLoadingState(state is BillingVM.PurchaseSubscriptionState.Loading)

        withBinding {
            when (state) {
                is BillingVM.PurchaseSubscriptionState.SubscriptionSuccess -> {
                    Timber.d("Purchase successfully bought: $this")

                    logEvent(getPurchaseMessageKey(state.result))

                    // The registered flag defaults to false if checkIsRegisteredUser has not
                    // produced a value yet.
                    showDialog(
                        PurchaseSuccessDialog(
                            accountVM.isRegisteredUserState.value ?: false,
                            PurchaseSuccessDialog.PurchaseScreenType.BILLING
                        )
                    )

                    (activity as? AppSettingsActivity)?.isFragmentShown = true
                }

                is BillingVM.PurchaseSubscriptionState.Error -> {
                    showErrorDialog(R.string.error_general_shared)
                }

                is BillingVM.PurchaseSubscriptionState.ConfigurationNotFoundError -> {
                    showErrorDialog(R.string.error_purchase_configuration_not_found_shared)
                }

                is BillingVM.PurchaseSubscriptionState.SavePurchaseError -> {
                    showErrorDialog(R.string.error_save_purchase_shared)
                }

                is BillingVM.PurchaseSubscriptionState.ValidationError -> {
                    showErrorDialog(R.string.error_validate_purchase_shared)
                }

                is BillingVM.PurchaseSubscriptionState.VerificationError -> {
                    showErrorDialog(R.string.error_purchase_verification_shared)
                }

                is BillingVM.PurchaseSubscriptionState.NoInternetError -> {
                    // Unlike the billing-details case, this dialog has no retry action.
                    showNoInternetDialog(R.string.confirm_button_title)
                }

                else -> Unit
            }
        }
    }

    /**
     * Mirrors showPurchaseSubscriptionState, and both share the same isFragmentShown gate, so a
     * success in either flow silences both handlers in AppSettingsActivity.
     */
    private fun showPurchaseInAppState(state: BillingVM.PurchaseInAppState) {
        val activity = activity
        if (activity is AppSettingsActivity && activity.isFragmentShown) {
            return
        }

        setLoadingState(state is BillingVM.PurchaseInAppState.Loading)

        withBinding {
            when (state) {
                is BillingVM.PurchaseInAppState.InAppSuccess -> {
                    Timber.d("Purchase successfully bought: $this")

                    // Lifetime keys are not split by period; the same state mapping as
                    // getPurchaseMessageKey applies.
                    val key = when (state.result.purchase.purchaseState) {
                        1 -> "purchase_lifetime_purchased"
                        2 -> "purchase_lifetime_pending"
                        else -> "purchase_lifetime_unspecified"
                    }

                    logEvent(key)

                    showDialog(
                        PurchaseSuccessDialog(
                            accountVM.isRegisteredUserState.value ?: false,
                            PurchaseSuccessDialog.PurchaseScreenType.BILLING
                        )
                    )

                    (activity as? AppSettingsActivity)?.isFragmentShown = true
                }

                is BillingVM.PurchaseInAppState.Error -> {
                    showErrorDialog(R.string.error_general_shared)
                }

                is BillingVM.PurchaseInAppState.ConfigurationNotFoundError -> {
                    showErrorDialog(R.string.error_purchase_configuration_not_found_shared)
                }

                is BillingVM.PurchaseInAppState.SavePurchaseError -> {
                    showErrorDialog(R.string.error_save_purchase_shared)
                }

                is BillingVM.PurchaseInAppState.ValidationError -> {
                    showErrorDialog(R.string.error_validate_purchase_shared)
                }

                is BillingVM.PurchaseInAppState.VerificationError -> {
                    showErrorDialog(R.string.error_purchase_verification_shared)
                }

                is BillingVM.PurchaseInAppState.NoInternetError -> {
                    showNoInternetDialog(R.string.confirm_button_title)
                }

                else -> Unit
            }
        }
    }

    /**
     * Called for each remainingTimeData value from the bound MasterService. It rewrites the status
     * text in the same form as the Trial branch of showAccountState, so the countdown keeps
     * updating between account-state emissions.
     */
    private fun showTrialTime(remainingTime: Long) {
        withBinding {
            val time = TimeHelper.formatTime(remainingTime)

            statusMessage.text = String.format(getString(R.string.active_trial_title) + " $time")
        }
    }

    private fun showAccountState(accountState: UserAccountState) {
        // Any account state ends loading, even while a billing load may still be running.
        setLoadingState(false)

        withBinding {
            when (accountState) {
                is UserAccountState.Premium -> {
                    statusIcon.setImageResource(R.drawable.ic_premium)
                    statusMessage.text = getString(R.string.premium_licence)
                }

                is UserAccountState.PremiumPending -> {
                    statusIcon.setImageResource(R.drawable.ic_premium)
                    statusMessage.text = getString(R.string.payment_processing)
                }

                is UserAccountState.PremiumExpired -> {
                    statusIcon.setImageResource(R.drawable.ic_account_expired)
                    statusMessage.text = getString(R.string.full_account_expired)
                }

                is UserAccountState.Trial -> {
                    statusIcon.setImageResource(R.drawable.ic_account_valid)

                    val time = TimeHelper.formatTime(accountState.remainingTrialTime)
                    statusMessage.text = String.format(getString(R.string.active_trial_title) + " $time")

                    (activity as? FullScreenBillingDialogActivity)?.let {
                        if (it.isCartSale()) {
                            bindMasterService()
                        }
                    }
                }

                is UserAccountState.TrialExpired -> {
                    statusIcon.setImageResource(R.drawable.ic_account_expired)
                    statusMessage.text = getString(R.string.account_expired)
                }

                is UserAccountState.HotelPremium -> {
                    // Icon, text and adapter rows for this state are all set in showPremiumExpiry.
                    showPremiumExpiry(accountState.hotelName, accountState.remainingTime)
                }


                is UserAccountState.PromoCodePremium -> {
                    statusIcon.setImageResource(R.drawable.ic_premium)
                    statusMessage.text = getString(R.string.premium_licence)

                    // The adapter is rebuilt from BillingVM's current details plus a promo-code
                    // row, so it reflects whatever details were last loaded.
                    purchaseAdapter.updateItems(
                        subscriptionDetails = billingVM.getSubscriptionDetails(),
                        inAppDetails = billingVM.getInAppDetails(),
                        promoCodeDetail = PromoCodeDetail(accountState.name)
                    )
                }
                else -> Unit
            }
        }
    }

    /**
     * Used by the restore button; results arrive through showBillingDetails.
     */
    private fun reloadBillingDetails() {
        Timber.d("restorePurchase(): reload billing details")

        billingVM.loadBillingDetails()
    }

    /**
     * Only MainActivity and FullScreenBillingDialogActivity hosts show a loading state; under any
     * other host this does nothing. Every call in this fragment leaves loadingTextId as null.
     */
    private fun setLoadingState(isLoading: Boolean, @StringRes loadingTextId: Int? = null) {
        (activity as? MainActivity)?.setLoading(isLoading, loadingTextId)
        (activity as? FullScreenBillingDialogActivity)?.setLoading(isLoading, loadingTextId)
    }

    /**
     * remainingTime holds an end timestamp, not a duration. It is parsed and measured from the
     * current time, and the gap is formatted with the holidays_days_left resource before going
     * into premium_expires.
     */
    private fun showPremiumExpiry(hotelName: String, remainingTime: String) {
        withBinding {
            statusIcon.setImageResource(R.drawable.ic_premium)

            val now = DateTime()
            val endDate = TimeHelper.parseTimestamp(remainingTime)
            val remainingTimeString =
                TimeHelper.formatDuration(requireContext(), now, endDate, R.string.holidays_days_left)

            Timber.d("Premium hotel time left: $remainingTimeString")

            statusMessage.text = String.format(getString(R.string.premium_expires), remainingTimeString)

            // A hotel row is added to the adapter alongside BillingVM's current details.
            purchaseAdapter.updateItems(
                subscriptionDetails = billingVM.getSubscriptionDetails(),
                inAppDetails = billingVM.getInAppDetails(),
                hotelDetail = HotelSubscriptionDetail(hotelName)
            )
        }
    }

    private fun showBenefits() {
        applyBenefitsViews {
            // The adapter is attached before the indicator and the pager configuration are
            // applied.
            benefitsViewPager.adapter = benefitsAdapter

            indicator.setViewPager(benefitsViewPager)
            benefitsViewPager.configurePager()
        }
    }

    /**
     * The button is left untouched when the resolved URL is empty, so its layout visibility
     * decides whether it shows. Only the manage-subscriptions URL logs an analytics event on
     * click.
     */
    private fun setupUrlButton(the: Button, @StringRes urlRes: Int) {
        val url = getString(urlRes)

        if (url.isEmpty()) return

        the.isVisible = true

        the.setSafeClickListener {
            if (urlRes == R.string.billing_subscription_url) {
                logEvent("click_manage_subscriptions")
            }

            startActivityIfResolvable(
                Intent(
                    Intent.ACTION_VIEW,
                    url.toUri()
                )
            )
        }
    }

    /**
     * This property is created with the fragment and is the one instance passed to both
     * bindService and unbindService.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.d("Base Billing Fragment: onServiceConnected(): $className")

            // The cast succeeds only for MasterService's in-process LocalBinder.
            val binder = service as MasterService.LocalBinder

            val boundService = binder.getService()

            // Observed with this fragment as owner, so updates stop with the fragment's lifecycle.
            this@BillingFragment.observeNonNull(boundService.remainingTimeData) { remainingTime ->
                showTrialTime(remainingTime)
            }
            masterService = boundService
            serviceBound = true
        }

        // Android calls this only when the service's connection is lost unexpectedly, not after
        // unbindService, which is why unbindMasterService resets the flag itself.
        override fun onServiceDisconnected(className: ComponentName) {
            Timber.d("Base Billing Fragment: onServiceDisconnected(): $className")

            masterService = null
            serviceBound = false
        }
    }
}
