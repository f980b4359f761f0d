/*
 * Shows a yearly subscription sale offer and runs its purchase. Billing details from BillingVM
 * fill in the button text and price for the yearly plan and enable the button; pressing it starts
 * the purchase, whose state drives a loading indicator, an analytics event and a success or error
 * dialog. The account check started at view creation supplies the registered-user flag passed to
 * the success dialog.
 */
package cz.talsator.monitoring.ui.billing.saleDialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.Purchase
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.startActivityIfResolvable
import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.billing.BillingVM
import cz.talsator.monitoring.ui.dialogs.PurchaseSuccessDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import viewbinding.FragmentChristmasSaleBinding

class ChristmasSaleDialogFragment : BaseFragment<FragmentChristmasSaleBinding>() {

    private val accountVM: AccountVM by viewModel()
    private val billingVM: BillingVM by viewModel()
    /**
     * Assigned only when a yearly plan is found, just before the purchase button is enabled; the
     * click handler reads it.
     */
    private lateinit var yearSubscription: SubscriptionDetail

    /**
     * The billing-details loading indicator lives on the host activity and is toggled only when
     * that host is a FullScreenBillingDialogActivity; otherwise the safe cast yields null and
     * nothing is called.
     */
    private fun handleBillingDetails(state: BillingVM.BillingDetailsState) {
        (activity as? FullScreenBillingDialogActivity)
            ?.setLoading(state == BillingVM.BillingDetailsState.Loading)
        if (state is BillingVM.BillingDetailsState.BillingLoaded) {
            // The first plan with a YEAR period wins; if none exists, the elvis branch shows the
            // configuration error instead of filling the view.
            state.billingDetails.subscriptions.find { it.period == SubscriptionPeriod.YEAR }
                ?.let { subscription ->
                    yearSubscription = subscription
                    withBinding {
                        // The title string takes the plan's free trial day count as its format
                        // argument.
                        purchaseYearlySubsButton.text = String.format(
                            getString(R.string.christmas_gift_pay_button_title),
                            subscription.freeTrialDays
                        )
                        purchaseYearlySubsButton.isEnabled = true
                        // Price and currency are joined with a space, so a price of 29.99 in EUR
                        // is passed as "29.99 EUR".
                        yearSubsInfo.text = String.format(
                            getString(R.string.sale_year),
                            "${subscription.price} ${subscription.currency}"
                        )
                    }
                } ?: showErrorDialog(R.string.error_purchase_configuration_not_found_shared)
        } else if (state == BillingVM.BillingDetailsState.Error) {
            showErrorDialog(R.string.error_purchase_configuration_not_found_shared)
        }
    }

    private fun handlePurchaseState(state: BillingVM.PurchaseSubscriptionState) {
        // Unlike billing details, purchase loading is shown through the fragment's own setLoading.
        setLoading(state == BillingVM.PurchaseSubscriptionState.Loading)
        if (state is BillingVM.PurchaseSubscriptionState.SubscriptionSuccess) {
            val result = state.result
            Timber.i("Purchase successfully bought: $result")
            // A pending purchase is handled as a success here: it logs its own event and shows the
            // same success dialog; any other purchase state logs the unspecified event.
            logEvent(
                when (result.purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> "christmas_gift_yearly_succesful"
                    Purchase.PurchaseState.PENDING -> "christmas_gift_yearly_pending"
                    else -> "purchase_year_unspecified"
                }
            )
            // The registered flag is read from the account state at this moment and counts as
            // false while it has no value.
            showDialog(
                PurchaseSuccessDialog(
                    accountVM.isRegisteredUserState.value ?: false,
                    PurchaseSuccessDialog.PurchaseScreenType.SALE
                )
            )
        } else if (state == BillingVM.PurchaseSubscriptionState.ConfigurationNotFoundError) {
            showErrorDialog(R.string.error_purchase_configuration_not_found_shared)
        } else if (state == BillingVM.PurchaseSubscriptionState.Error) {
            showErrorDialog(R.string.error_general_shared)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return bindView(FragmentChristmasSaleBinding.inflate(inflater))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        withBinding {
            with(billingVM) {
                observeNonNull(billingDetailsLiveData, ::handleBillingDetails)
                observeNonNull(purchaseSubscriptionLiveData, ::handlePurchaseState)
            }
            purchaseYearlySubsButton.setSafeClickListener {
                // Play Billing launches its purchase flow from an Activity, so the hosting
                // activity is passed along.
                billingVM.startSubscriptionPurchase(requireActivity(), yearSubscription)
            }
            tos.setSafeClickListener {
                val uri = getString(R.string.tos_url)
                startActivityIfResolvable(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(uri) })
            }
        }
        // Triggers the check behind the account state; isRegisteredUserState is read later when
        // a purchase succeeds.
        accountVM.checkIsRegisteredUser()
    }
}
