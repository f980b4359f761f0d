package cz.talsator.monitoring.ui.billing.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.monitoring.extensions.configurePager
import cz.talsator.monitoring.ui.billing.fragments.benefits.FullAccountBenefitsAdapter
import viewbinding.AccountStatesViews
import viewbinding.BenefitsPagerBinding
import viewbinding.SaleInfoBinding
import viewbinding.PurchasedItemsBinding
import viewbinding.CartBillingBinding

class CartBillingFragment : BaseBillingFragment<CartBillingBinding>() {
    /**
     * Set in onCreateView and cleared in onDestroy; null-safe access skips pager setup when it is
     * absent.
     */
    private var binding: BenefitsPagerBinding? = null

    /**
     * Created once per fragment, so the same adapter is reused if the view is recreated.
     */
    private val benefitsAdapterLazy by lazy { FullAccountBenefitsAdapter() }

    private val benefitsAdapter: FullAccountBenefitsAdapter get() = benefitsAdapterLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val cartBinding = CartBillingBinding.inflate(inflater, container, false)
        // Both bindings are bound to the same root view, so the pager views come from the cart
        // layout.
        return createView(cartBinding).also { view ->
            setAccountStatesViews(AccountStatesViews.bind(view))
            this.binding = BenefitsPagerBinding.bind(view)
            setItemsViews(PurchasedItemsBinding.bind(view))
            setFooterViews(SaleInfoBinding.bind(view))
        }
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBenefitsPager()
        withViews {
            backButton.setOnClickListener(::onBackClick)
        }
    }

    private fun setupBenefitsPager() {
        binding?.apply {
            benefitsViewPager.adapter = benefitsAdapter
            // The indicator is attached after the adapter so it picks up the page count.
            dotsIndicator.setViewPager(benefitsViewPager)
            benefitsViewPager.configurePager()
        }
        // Content stays hidden until the pager is configured.
        currentBinding?.content?.visibility = View.VISIBLE
    }

    private fun onBackClick(view: View) {
        // Delegates to the activity so the expired-trial rule and back-stack handling apply to
        // this button too.
        requireActivity().onBackPressed()
    }
}
