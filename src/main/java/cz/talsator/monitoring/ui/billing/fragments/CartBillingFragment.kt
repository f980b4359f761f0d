/*
 * Shows the cart billing page. It binds the shared account, purchased-items and sale-info view
 * groups plus a benefits pager. After the view exists, the pager gets a lazily created adapter and
 * a page indicator, and the content is made visible. The back button routes through the hosting
 * activity's back handling.
 */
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
     * Nullable so it can be released in onDestroy; setupBenefitsPager skips the pager while it is
     * null.
     */
    private var pagerViews: BenefitsPagerBinding? = null

    /**
     * Created on first access and kept for the fragment's lifetime, so a recreated view reuses the
     * same adapter instance.
     */
    private val benefitsAdapterLazy by lazy { FullAccountBenefitsAdapter() }

    private val benefitsAdapter: FullAccountBenefitsAdapter get() = benefitsAdapterLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val cartBinding = CartBillingBinding.inflate(inflater, container, false)
        return bindView(cartBinding).also { view ->
            accountStatesViews = AccountStatesViews.bind(view)
            pagerViews = BenefitsPagerBinding.bind(view)
            itemsViews = PurchasedItemsBinding.bind(view)
            footerViews = SaleInfoBinding.bind(view)
        }
    }

    override fun onDestroy() {
        pagerViews = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBenefitsPager()
        views {
            backButton.setOnClickListener(::onBackClick)
        }
    }

    private fun setupBenefitsPager() {
        pagerViews?.apply {
            benefitsViewPager.adapter = benefitsAdapter
            // The adapter is assigned before the indicator is attached to the pager.
            indicator.setViewPager(benefitsViewPager)
            benefitsViewPager.configurePager()
        }
        // Runs even when pagerViews is null, so the content is shown regardless of the pager.
        withBinding { content.visibility = View.VISIBLE }
    }

    private fun onBackClick(view: View) {
        // Goes through the activity's onBackPressed so the on-screen button follows the same rules
        // as the system back action.
        requireActivity().onBackPressed()
    }
}
