/*
 * Shows a yearly subscription offer during pairing and lets the user buy it or leave for the
 * dashboard. When the view is created it observes two BillingVM streams. Loaded billing details
 * fill in the offer text, store the yearly SubscriptionDetail in a field and enable the purchase
 * button. Purchase states log the outcome and show a success or error dialog. The purchase click
 * reads the stored field, so no purchase starts until a yearly plan has been loaded, and
 * AccountVM's registration check feeds the success dialog.
 */
package cz.talsator.monitoring.ui.pairing.fragments.sale

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.observe
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.billing.BillingVM
import cz.talsator.monitoring.ui.dashboard.DashboardActivity
import cz.talsator.monitoring.ui.dialogs.PurchaseSuccessDialog
import cz.talsator.monitoring.ui.pairing.fragments.BasePairingFragment
import viewbinding.SaleFragmentBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class SaleFragment : BasePairingFragment<SaleFragmentBinding>() {
    private val accountVM: AccountVM by viewModel()
    private val billingVM: BillingVM by viewModel()
    /**
     * Set only when loaded details contain a YEAR subscription. While it is null, clicking the
     * purchase button does nothing.
     */
    private var yearlySubscription: SubscriptionDetail?  = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SaleFragmentBinding.inflate(inflater, container, false)
        return bindView(binding)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        withBinding {
            // Both observers call setLoading with their own state, so the stream that emitted last
            // decides whether the loading indicator is shown.
            observe(billingVM.billingDetailsLiveData, billingDetailsObserver())
            observe(billingVM.purchaseSubscriptionLiveData, purchaseStateObserver())

            buttonClose.setOnClickListener {
                logEvent("first_yearly_offer_cancel")
                startActivity(DashboardActivity::class.java)
            }
            btnContinuePurchase.setSafeClickListener(purchaseClickListener())
        }

        // Requested when the view is created so the registration status can be known by the time a
        // purchase succeeds.
        accountVM.checkIsRegisteredUser()
    }

    private fun billingDetailsObserver(): (BillingVM.BillingDetailsState) -> Unit = { state ->
        setLoading(state == BillingVM.BillingDetailsState.Loading)
        when (state) {
            is BillingVM.BillingDetailsState.BillingLoaded -> {
            val details = state.billingDetails
            // find returns the first subscription with period YEAR. Any other periods in the list
            // are ignored.
            val yearlySubscription = details.subscriptions.find { it.period == SubscriptionPeriod.YEAR }
            if (yearlySubscription != null) {
                this.yearlySubscription = yearlySubscription
                withBinding {
                    btnContinuePurchase.isEnabled = true
                    // The second argument joins price and currency with a space. For example, a
                    // price of 499 and currency CZK become "499 CZK".
                    yearSubsInfo.text = String.format(
                        getString(R.string.yearly_trial_full_message_android),
                        yearlySubscription.freeTrialDays, "${yearlySubscription.price} ${yearlySubscription.currency}")
                    titleTrialPeriod.text = String.format(getString(R.string.payment_dialog_expensive_trial_android), yearlySubscription.freeTrialDays)
                }
            } else {
                // Loaded details without a yearly plan show the same message as a load error. The
                // field keeps any value it held before.
                showErrorDialog(R.string.error_purchase_configuration_not_found_shared)
            }
        }
            BillingVM.BillingDetailsState.Error -> showErrorDialog(R.string.error_purchase_configuration_not_found_shared)
            else -> { /* Do nothing */ }
        }
    }

    /**
     * requireActivity throws if the fragment is no longer attached when the click is handled.
     */
    private fun purchaseClickListener(): (View) -> Unit = {
        yearlySubscription?.let { billingVM.startSubscriptionPurchase(requireActivity(), it) }
    }

    private fun purchaseStateObserver(): (BillingVM.PurchaseSubscriptionState) -> Unit = { state ->
        setLoading(state == BillingVM.PurchaseSubscriptionState.Loading)
        when (state) {
            is BillingVM.PurchaseSubscriptionState.SubscriptionSuccess -> {
                val purchase = state.result
                Timber.d("Purchase successfully bought: $purchase")
                // Purchase state: 1 = purchased, 2 = pending
                when (purchase.purchase.purchaseState) {
                    1 -> logEvent("purchase_year_purchased")
                    2 -> logEvent("purchase_year_pending")
                    else -> logEvent("purchase_year_unspecified")
                }
                // Shown for every success, including pending and unspecified purchase states. A
                // registration status that is still null counts as unregistered.
                showDialog(PurchaseSuccessDialog(accountVM.isRegisteredUserState.value ?: false, PurchaseSuccessDialog.PurchaseScreenType.SALE))
            }
            BillingVM.PurchaseSubscriptionState.ConfigurationNotFoundError -> showErrorDialog(R.string.error_purchase_configuration_not_found_shared)
            // Configuration errors and general errors show different messages.
            BillingVM.PurchaseSubscriptionState.Error -> showErrorDialog(R.string.error_general_shared)
            else -> { /* Do nothing */ }
        }
    }
}
