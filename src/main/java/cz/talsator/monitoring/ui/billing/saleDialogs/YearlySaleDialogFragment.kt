/*
 * Shows the yearly subscription offer and runs its purchase through BillingVM. onViewCreated
 * observes billing details and purchase state, records the sale screen as shown, and asks
 * AccountVM whether the user is registered. Once billing details load, the yearly plan is kept in
 * yearSubscription, and the continue button is enabled and labelled with trial and price text. The
 * button then starts the purchase with that plan. Purchase updates toggle loading, log an event
 * per purchase state, and show a success dialog or an error toast.
 */
package cz.talsator.monitoring.ui.billing.saleDialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.startActivityIfResolvable
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.billing.BillingVM
import cz.talsator.monitoring.ui.dialogs.PurchaseSuccessDialog
import cz.talsator.monitoring.ui.pairing.fragments.BasePairingFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import viewbinding.SaleFragmentBinding
import cz.talsator.monitoring.extensions.showToast

/**
 * Yearly subscription sale offer.
 */
class YearlySaleDialogFragment : BasePairingFragment<SaleFragmentBinding>() {

    private val accountVm by viewModel<AccountVM>()
    private val billingVm by viewModel<BillingVM>()

    /**
     * Set only when loaded billing details contain a YEAR plan. The continue click reads it, and
     * reading it unset throws UninitializedPropertyAccessException.
     */
    private lateinit var yearSubscription: SubscriptionDetail

    /**
     * The loading state is shown on the host activity only when that host is
     * FullScreenBillingDialogActivity; any other state clears it.
     */
    private fun renderBillingDetails(billingDetailsState: BillingVM.BillingDetailsState) {
        (activity as? FullScreenBillingDialogActivity)?.setLoading(billingDetailsState == BillingVM.BillingDetailsState.Loading)

        if (billingDetailsState is BillingVM.BillingDetailsState.BillingLoaded) {
            // Takes the first YEAR plan. If there is none, only a toast appears and the button is
            // not enabled here.
            val subscription = billingDetailsState.billingDetails.subscriptions
                .find { it.period == SubscriptionPeriod.YEAR}

            if (subscription != null) {
                yearSubscription = subscription
                withBinding {
                    btnContinuePurchase.isEnabled = true
                    // Format arguments are the trial days, then price and currency joined by a
                    // space, for example 7 and "29.99 EUR".
                    yearSubsInfo.text = getString(R.string.yearly_trial_full_message_android).format(
                        subscription.freeTrialDays,
                        "${subscription.price} ${subscription.currency}",
                    )
                    titleTrialPeriod.text = getString(R.string.payment_dialog_expensive_trial_android).format(subscription.freeTrialDays)
                }
            } else {
                requireContext().showToast(R.string.error_purchase_configuration_not_found_shared)
            }

        } else if (billingDetailsState == BillingVM.BillingDetailsState.Error) {
            requireContext().showToast(R.string.error_purchase_configuration_not_found_shared)
        }
    }

    private fun renderPurchaseState(state: BillingVM.PurchaseSubscriptionState) {
        // Unlike renderBillingDetails, this uses the fragment's own setLoading.
        setLoading(state == BillingVM.PurchaseSubscriptionState.Loading)

        if (state is BillingVM.PurchaseSubscriptionState.SubscriptionSuccess) {
            val purchase = state.result

            Timber.d("Purchase successfully bought: $purchase")

            // Purchase state: 1 = purchased, 2 = pending
            val purchaseLog = when (purchase.purchase.purchaseState) {
                1 -> "purchase_year_purchased"
                2 -> "purchase_year_pending"
                else -> "purchase_year_unspecified"
            }

            logEvent(purchaseLog)

            // Falls back to false while checkIsRegisteredUser has not yet produced a value, so an
            // unknown status is treated as unregistered.
            val isUserRegistered = accountVm.isRegisteredUserState.value ?: false

            // Runs for every SubscriptionSuccess, including pending and unspecified states, which
            // differ only in the logged event.
            showDialog(PurchaseSuccessDialog(
                isUserRegistered,
                PurchaseSuccessDialog.PurchaseScreenType.SALE
            ))

        } else if (state == BillingVM.PurchaseSubscriptionState.ConfigurationNotFoundError) {
            // A missing purchase configuration gets its own message; any other Error shows the
            // general one.
            requireContext().showToast(R.string.error_purchase_configuration_not_found_shared)

        } else if (state == BillingVM.PurchaseSubscriptionState.Error) {
            requireContext().showToast(R.string.error_general_shared)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = bindView(SaleFragmentBinding.inflate(inflater, container, false))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        withBinding {
            // The this@ qualifier passes the fragment, not the binding receiver of withBinding, as
            // the observer's lifecycle owner.
            this@YearlySaleDialogFragment.observeNonNull(billingVm.billingDetailsLiveData) { renderBillingDetails(it) }
            this@YearlySaleDialogFragment.observeNonNull(billingVm.purchaseSubscriptionLiveData) { renderPurchaseState(it) }

            // Runs on every view creation, including recreation after the fragment's view is
            // destroyed.
            accountVm.updateSaleScreenShown()

            btnContinuePurchase.setSafeClickListener {
                logEvent("first_yearly_offer_continue")
                // The purchase flow is given the host activity along with the stored yearly plan.
                billingVm.startSubscriptionPurchase(
                    requireActivity(),
                    yearSubscription
                )
            }

            tos.setSafeClickListener {
                val uri = Uri.parse(getString(R.string.tos_url))
                startActivityIfResolvable(Intent(Intent.ACTION_VIEW, uri))
            }
        }

        // Starts the registration check that fills isRegisteredUserState, which the success branch
        // reads.
        accountVm.checkIsRegisteredUser()
    }

}
