/*
 * Shows a billing screen: the account's current state, the products on sale, and links to
 * subscription management, terms and privacy, all inside layouts that each subclass supplies.
 * onViewCreated subscribes to the account and billing view models and to incoming push messages,
 * then starts the first account-state fetch. Purchase results and billing loads arrive as state
 * objects and are turned into a loading indicator, toasts, dialogs and adapter updates. During a
 * trial the fragment binds MasterService so the remaining time keeps counting down, and onDestroy
 * releases that binding together with the subclass's view bindings.
 */
package cz.talsator.monitoring.ui.billing.fragments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import cz.talsator.annie3.R
import com.google.firebase.messaging.RemoteMessage
import cz.talsator.monitoring.core.models.HotelSubscriptionDetail
import cz.talsator.monitoring.core.models.InAppDetail
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.extensions.startActivityIfResolvable
import cz.talsator.monitoring.extensions.observe
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.firebaseMessaging.UserFirebaseMessagingService
import cz.talsator.monitoring.helpers.TimeHelper
import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.billing.BillingVM
import cz.talsator.monitoring.ui.billing.BillingVM.BillingDetailsState
import cz.talsator.monitoring.ui.billing.BillingVM.PurchaseInAppState
import cz.talsator.monitoring.ui.billing.BillingVM.PurchaseSubscriptionState
import cz.talsator.monitoring.ui.billing.PurchaseAdapter
import cz.talsator.monitoring.ui.dialogs.PurchaseSuccessDialog
import cz.talsator.monitoring.ui.monitoring.master.MasterService
import cz.talsator.monitoring.ui.settings.AppSettingsActivity
import viewbinding.AccountStatesViews
import viewbinding.SaleInfoBinding
import viewbinding.PurchasedItemsBinding
import app.model.MessageType2
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import cz.talsator.monitoring.extensions.showToast

/**
 * Subclasses assign itemsViews, footerViews and accountStatesViews before super.onViewCreated
 * runs; any binding left null makes every UI step aimed at it do nothing.
 */
abstract class BaseBillingFragment<Views : ViewBinding> : BaseFragment<Views>() {

    /**
     * Holds the product list and the restore button; it is cleared in onDestroy.
     */
    protected var itemsViews: PurchasedItemsBinding? = null

    /**
     * Holds the manage-subscriptions, terms and privacy buttons; it is cleared in onDestroy.
     */
    protected var footerViews: SaleInfoBinding? = null

    /**
     * Views that display information about account's state
     */
    protected var accountStatesViews: AccountStatesViews? = null
    private val billingVM: BillingVM by viewModel()
    /**
     * Shared with the hosting activity, so the account state it holds is the same one the
     * activity's other fragments see.
     */
    protected val accountVM: AccountVM by sharedViewModel()
    private var masterService: MasterService? = null
    /**
     * Set only after the connection has been made; serviceBindRequested is set as soon as
     * bindService is called, so the two can differ while the connection is pending.
     */
    private var serviceBound = false
    /**
     * onDestroy checks this flag to decide whether unbindService must be called.
     */
    private var serviceBindRequested = false

    /**
     * Once connected, the service's remaining-time data feeds updateRemainingTime through
     * ServiceStateObserver, so the trial countdown keeps updating.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.d("Base Billing Fragment: onServiceConnected(): $className")
            // The cast assumes the binder comes from MasterService bound in this same process.
            val binder = service as MasterService.LocalBinder
            binder.apply {
                val boundService = getService()
                this@BaseBillingFragment.observe(
                    data = boundService.remainingTimeData,
                    observer = ServiceStateObserver(this@BaseBillingFragment)
                )
                masterService = boundService
                serviceBound = true
            }
        }

        // This callback runs only when the service connection is lost unexpectedly; a normal
        // unbind in onDestroy clears the same fields itself.
        override fun onServiceDisconnected(className: ComponentName) {
            Timber.d("Base Billing Fragment: onServiceDisconnected(): $className")
            masterService = null
            serviceBound = false
        }
    }

    /**
     * Created lazily on first use because it needs the activity, which is only available once the
     * fragment is attached.
     */
    private val purchaseAdapter by lazy {
        PurchaseAdapter(
            context = requireActivity(),
            onSubscriptionClicked = PurchaseClickHandler(this),
            onInAppClicked = PurchaseRetryHandler(this)
        )
    }

    /**
     * The view bindings are dropped first, so any observer callback that arrives later finds them
     * null and does nothing.
     */
    override fun onDestroy() {
        Timber.d("onDestroy")
        itemsViews = null
        footerViews = null
        accountStatesViews = null
        // Unbinds only when a bind was requested, even if the connection was never made, and
        // resets every flag so the service state stays consistent.
        if (serviceBindRequested) {
            activity?.unbindService(serviceConnection)
            serviceBindRequested = false
            serviceBound = false
            masterService = null
        }
        super.onDestroy()
    }

    /**
     * Runs the block only while the binding is set, so updates that arrive after onDestroy are
     * silently skipped; the two helpers below work the same way.
     */
    private fun withAccountStatesViews(listener: AccountStatesViews.() -> Unit) {
        accountStatesViews?.let { views ->
            listener.invoke(views)
        }
    }

    private fun withFooterViews(listener: SaleInfoBinding.() -> Unit) {
        footerViews?.let { views ->
            listener.invoke(views)
        }
    }

    private fun withItemsViews(listener: PurchasedItemsBinding.() -> Unit) {
        itemsViews?.let { views ->
            listener.invoke(views)
        }
    }

    /**
     * BIND_AUTO_CREATE starts MasterService if it is not already running, and the flag is set
     * right after the bind request.
     */
    private fun bindMasterService() {
        activity?.let { activity ->
            Intent(activity, MasterService::class.java).apply {
                activity.bindService(this, serviceConnection, Context.BIND_AUTO_CREATE)
                serviceBindRequested = true
            }
        }
    }

    private fun handleBillingDetailsState(state: BillingDetailsState) {
        // The loading indicator is shown only for the Loading state; every other state hides it.
        setLoading(state is BillingDetailsState.Loading)
        withBinding {
            when (state) {
                is BillingDetailsState.BillingLoaded -> {
                    val purchases = state.billingDetails.subscriptions
                    // Updates the manage-subscriptions link from the fresh subscription list, then
                    // requests an account state fetch with true.
                    withFooterViews(PurchaseListUpdate(purchases))
                    accountVM.fetchUserAccountState(true)
                    purchaseAdapter.updateItems(purchases, state.billingDetails.inApps)
                }
                is BillingDetailsState.Error -> requireContext().showToast(R.string.error_load_purchases_shared)
                is BillingDetailsState.NoInternetError -> {
                    // The dialog's confirm button runs RetryAction, which loads the billing
                    // details again.
                    showNoInternetDialog(R.string.confirm_button_title, RetryAction(this@BaseBillingFragment))
                }
                else -> Unit
            }
        }
    }

    /**
     * Runs in the fragment's coroutine scope, so collection goes on until that scope is cancelled.
     */
    private fun observeFcmMessages() {
        launch {
            UserFirebaseMessagingService.messages.collect(PushMessageCollector(this@BaseBillingFragment))
        }
    }

    private fun handlePurchaseInAppState(state: PurchaseInAppState) {
        // While the hosting AppSettingsActivity flags that a fragment is shown, every purchase
        // state is ignored, including the Loading change.
        if ((activity as? AppSettingsActivity)?.isFragmentShown == true) return
        setLoading(state is PurchaseInAppState.Loading)
        withBinding {
            when (state) {
                is PurchaseInAppState.InAppSuccess -> {
                    Timber.d("Purchase successfully bought: $this")
                    logEvent(
                        when (state.result.purchase.purchaseState) {
                            1 -> "purchase_lifetime_purchased"
                            2 -> "purchase_lifetime_pending"
                            else -> "purchase_lifetime_unspecified"
                        }
                    )
                    // The dialog's first argument falls back to false while the registered-user
                    // state is still null.
                    showDialog(
                        PurchaseSuccessDialog(
                            accountVM.isRegisteredUserState.value ?: false,
                            PurchaseSuccessDialog.PurchaseScreenType.BILLING
                        )
                    )
                    (activity as? AppSettingsActivity)?.isFragmentShown = true
                }
                is PurchaseInAppState.Error -> requireContext().showToast(R.string.error_general_shared)
                is PurchaseInAppState.ConfigurationNotFoundError ->
                    requireContext().showToast(R.string.error_purchase_configuration_not_found_shared)
                is PurchaseInAppState.SavePurchaseError ->
                    requireContext().showToast(R.string.error_save_purchase_shared)
                is PurchaseInAppState.ValidationError ->
                    requireContext().showToast(R.string.error_validate_purchase_shared)
                is PurchaseInAppState.VerificationError ->
                    requireContext().showToast(R.string.error_purchase_verification_shared)
                is PurchaseInAppState.NoInternetError ->
                    showNoInternetDialog(R.string.confirm_button_title)
                else -> Unit
            }
        }
    }

    private fun handlePurchaseSubscriptionState(state: PurchaseSubscriptionState) {
        // Uses the same early return and activity flag as the in-app handler.
        if ((activity as? AppSettingsActivity)?.isFragmentShown == true) return
        setLoading(state is PurchaseSubscriptionState.Loading)
        withBinding {
            when (state) {
                is PurchaseSubscriptionState.SubscriptionSuccess -> {
                    Timber.d("Purchase successfully bought: $this")
                    // The event name depends on both the subscription period and the purchase
                    // state.
                    logEvent(getPurchaseMessage(state.result))
                    showDialog(
                        PurchaseSuccessDialog(
                            accountVM.isRegisteredUserState.value ?: false,
                            PurchaseSuccessDialog.PurchaseScreenType.BILLING
                        )
                    )
                    (activity as? AppSettingsActivity)?.isFragmentShown = true
                }
                is PurchaseSubscriptionState.Error -> requireContext().showToast(R.string.error_general_shared)
                is PurchaseSubscriptionState.ConfigurationNotFoundError ->
                    requireContext().showToast(R.string.error_purchase_configuration_not_found_shared)
                is PurchaseSubscriptionState.SavePurchaseError ->
                    requireContext().showToast(R.string.error_save_purchase_shared)
                is PurchaseSubscriptionState.ValidationError ->
                    requireContext().showToast(R.string.error_validate_purchase_shared)
                is PurchaseSubscriptionState.VerificationError ->
                    requireContext().showToast(R.string.error_purchase_verification_shared)
                is PurchaseSubscriptionState.NoInternetError ->
                    showNoInternetDialog(R.string.confirm_button_title)
                else -> Unit
            }
        }
    }

    /**
     * Called for each value from the bound service; it does nothing once accountStatesViews has
     * been cleared.
     */
    private fun updateRemainingTime(timeToEnd: Long) {
        withAccountStatesViews {
            remainingTime.text = TimeHelper.formatTime(timeToEnd)
            remainingTime.visibility = View.VISIBLE
        }
    }

    private fun updateAccountState(state: UserAccountState) {
        // Hides the loading indicator for any account state, including those that match no branch
        // below.
        setLoading(false)
        withAccountStatesViews {
            when (state) {
                is UserAccountState.Premium -> {
                    title.text = getString(R.string.settings_full_account)
                    status.setImageResource(R.drawable.ic_trial)
                    // Premium hides the remaining-time text, while PremiumPending below shows a
                    // payment-processing message in its place.
                    remainingTime.visibility = View.GONE
                }
                is UserAccountState.PremiumPending -> {
                    title.text = getString(R.string.settings_full_account)
                    status.setImageResource(R.drawable.ic_trial)
                    remainingTime.text = getString(R.string.payment_processing)
                    remainingTime.visibility = View.VISIBLE
                }
                is UserAccountState.PremiumExpired -> {
                    status.setImageResource(R.drawable.ic_trial_expired)
                    title.text = getString(R.string.full_account_expired)
                    remainingTime.visibility = View.GONE
                }
                is UserAccountState.Trial -> {
                    status.setImageResource(R.drawable.ic_trial)
                    title.text = getString(R.string.trial_expiration_time)
                    remainingTime.text = TimeHelper.formatTime(state.remainingTrialTime)
                    remainingTime.visibility = View.VISIBLE
                    // The trial time shown here is a snapshot; binding the service lets
                    // ServiceStateObserver replace it with live values.
                    bindMasterService()
                }
                is UserAccountState.TrialExpired -> {
                    status.setImageResource(R.drawable.ic_trial_expired)
                    title.text = getString(R.string.account_expired)
                    remainingTime.visibility = View.GONE
                }
                is UserAccountState.HotelPremium -> {
                    // The hotel account's remaining time is a timestamp string, which
                    // showPremiumTimeLeft parses.
                    showPremiumTimeLeft(state.hotelName, state.remainingTime)
                }
                else -> Unit
            }
        }
    }

    /**
     * The when has no else branch, so it has to cover every SubscriptionPeriod value; example:
     * MONTH with purchase state 2 gives "purchase_month_pending".
     */
    private fun getPurchaseMessage(purchaseInfo: SubscriptionPurchaseResult): String {
        return when (purchaseInfo.subscriptionDetail.period) {
            SubscriptionPeriod.WEEK -> {
                when (purchaseInfo.purchase.purchaseState) {
                    1 -> "purchase_week_purchased"
                    2 -> "purchase_week_pending"
                    else -> "purchase_week_unspecified"
                }
            }
            SubscriptionPeriod.MONTH -> {
                when (purchaseInfo.purchase.purchaseState) {
                    1 -> "purchase_month_purchased"
                    2 -> "purchase_month_pending"
                    else -> "purchase_month_unspecified"
                }
            }
            SubscriptionPeriod.YEAR -> {
                when (purchaseInfo.purchase.purchaseState) {
                    1 -> "purchase_year_purchased"
                    2 -> "purchase_year_pending"
                    else -> "purchase_year_unspecified"
                }
            }
        }
    }

    /**
     * Restoring only reloads the billing details; the BillingLoaded branch then refreshes the
     * account state and the list.
     */
    private fun restorePurchase() {
        Timber.d("restorePurchase(): reload billing details")
        billingVM.loadBillingDetails()
    }

    /**
     * If the URL resource is empty the button keeps the visibility it already has, and no click
     * listener is attached.
     */
    private fun setupLinkButton(button: Button, resId: Int) {
        val url = getString(resId)
        if (url.isEmpty().not()) {
            button.visibility = View.VISIBLE
            button.setSafeClickListener {
                // Only the manage-subscriptions button logs an event; the terms and privacy
                // buttons just open their URL.
                if (resId == R.string.billing_subscription_url) {
                    logEvent("click_manage_subscriptions")
                }
                // The view intent is started only if some activity can handle it.
                startActivityIfResolvable(Intent(Intent.ACTION_VIEW, url.toUri()))
            }
        }
    }

    /**
     * accessString is passed on as the adapter's hotel entry, and validityEnd is parsed as the end
     * of access.
     */
    private fun showPremiumTimeLeft(accessString: String, validityEnd: String) = withAccountStatesViews {
        title.text = getString(R.string.settings_full_account)
        status.setImageResource(R.drawable.ic_trial)
        // Formats the span from the current time to the parsed end using the days-left string.
        val time = TimeHelper.formatDuration(
            requireContext(),
            DateTime(),
            TimeHelper.parseTimestamp(validityEnd),
            R.string.holidays_days_left
        )
        Timber.d("Premium hotel time left: $time")
        remainingTime.text = time
        remainingTime.visibility = View.VISIBLE
        // Rebuilds the list from the details the billing view model already holds and adds a hotel
        // entry for this access.
        purchaseAdapter.updateItems(
            billingVM.getSubscriptionDetails(),
            billingVM.getInAppDetails(),
            HotelSubscriptionDetail(accessString)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The four observers are registered before the first fetch is requested at the end of this
        // method.
        observe(accountVM.userAccountState, ::updateAccountState)
        observe(billingVM.billingDetailsLiveData) { handleBillingDetailsState(it) }
        observe(billingVM.purchaseSubscriptionLiveData) { handlePurchaseSubscriptionState(it) }
        observe(billingVM.purchaseInAppLiveData) { handlePurchaseInAppState(it) }
        // The adapter and restore listener are attached only if the subclass set itemsViews before
        // this call.
        withItemsViews {
            billingItems.adapter = purchaseAdapter
            alreadyPurchased.setOnClickListener {
                logEvent("click_restore_purchase")
                restorePurchase()
            }
        }

        withFooterViews {
            setupLinkButton(managePurchases, R.string.billing_subscription_url)
            setupLinkButton(tos, R.string.tos_url)
            setupLinkButton(privacyPolicy, R.string.privacy_url)
        }

        observeFcmMessages()
        // Called without the true argument that the refresh paths pass.
        accountVM.fetchUserAccountState()
    }

    /**
     * Shows the trial time left that the bound master service counts down.
     */
    private class ServiceStateObserver(private val fragment: BaseBillingFragment<*>) : (Long) -> Unit {
        /**
         * Holds the fragment strongly; it is registered through the fragment's observe helper,
         * whose lifetime decides how long it stays subscribed.
         */
        override fun invoke(timeToEnd: Long) = fragment.updateRemainingTime(timeToEnd)
    }

    /**
     * Starts buying the tapped subscription.
     */
    private class PurchaseClickHandler(private val fragment: BaseBillingFragment<*>) : (SubscriptionDetail) -> Unit {
        /**
         * Uses the current activity to start the purchase flow, so a click must arrive while the
         * fragment is attached.
         */
        override fun invoke(detail: SubscriptionDetail) =
            fragment.billingVM.startSubscriptionPurchase(fragment.requireActivity(), detail)
    }

    /**
     * Starts buying the tapped in-app product; after a failed purchase a new tap tries again.
     */
    private class PurchaseRetryHandler(private val fragment: BaseBillingFragment<*>) : (InAppDetail) -> Unit {
        /**
         * Each tap starts a separate call to the view model.
         */
        override fun invoke(detail: InAppDetail) =
            fragment.billingVM.startInAppPurchase(fragment.requireActivity(), detail)
    }

    /**
     * Shows the manage-subscriptions link only while a subscription bought in this store is active.
     */
    private class PurchaseListUpdate(private val subscriptions: List<SubscriptionDetail>) : (SaleInfoBinding) -> Unit {
        override fun invoke(views: SaleInfoBinding) {
            // Example: one purchased subscription with productPlatform set and one unpurchased
            // subscription give false, so the link is hidden.
            views.managePurchases.isVisible = subscriptions.any { it.isPurchased && it.productPlatform == null }
        }
    }

    /**
     * Loads the billing details again.
     */
    private class RetryAction(private val fragment: BaseBillingFragment<*>) : () -> Unit {
        /**
         * Results arrive through billingDetailsLiveData and are handled by
         * handleBillingDetailsState as usual.
         */
        override fun invoke() = fragment.billingVM.loadBillingDetails()
    }

    /**
     * Group and subscription broadcasts reload the billing details and the account state; other
     * messages, and types this app does not know, are ignored.
     */
    private class PushMessageCollector(private val fragment: BaseBillingFragment<*>) : FlowCollector<RemoteMessage> {
        override suspend fun emit(value: RemoteMessage) {
            // A missing messageType key gives null, and a name that is not a MessageType2 constant
            // makes valueOf throw, which runCatching turns into null; both fall to the else
            // branch.
            when (value.data["messageType"]?.let { runCatching { MessageType2.valueOf(it) }.getOrNull() }) {
                MessageType2.BROADCAST_GROUP_CHANGE,
                MessageType2.BROADCAST_GROUP_REGISTERED,
                MessageType2.BROADCAST_SUBSCRIPTION_CHANGE -> {
                    // Reloads the billing details first, then requests a forced account-state
                    // fetch, the same pair the BillingLoaded path triggers.
                    fragment.billingVM.loadBillingDetails()
                    fragment.accountVM.fetchUserAccountState(true)
                }
                else -> Unit
            }
        }
    }
}
