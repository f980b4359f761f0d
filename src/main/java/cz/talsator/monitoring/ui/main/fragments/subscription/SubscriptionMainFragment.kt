/*
 * Shows the subscription screen. It inflates a layout with a fragment container and wraps it with
 * the subscriptions title. After the view is created, it places a BillingFragment into that
 * container through the child fragment manager.
 */
package cz.talsator.monitoring.ui.main.fragments.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.billing.BillingFragment
import cz.talsator.monitoring.ui.main.BaseMainFragment
import viewbinding.SubscriptionMainBinding

class SubscriptionMainFragment : BaseMainFragment<SubscriptionMainBinding>() {
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on each view creation, so each new view gets a fresh BillingFragment with no
        // arguments.
        showChildFragment(BillingFragment())
    }

    private fun showChildFragment(
        fragment: BaseFragment<*>,
        args: Bundle? = null
    ) {
        views {
            childFragmentManager
                .beginTransaction()
                .apply {
                    // The arguments are set before the commit, and with the default null the
                    // fragment receives none.
                    fragment.arguments = args
                    replace(fragmentContainer.id, fragment)
                    // The back stack entry is named after the fragment's class, for example
                    // BillingFragment.
                    addToBackStack(fragment::class.java.simpleName)
                    commit()
                }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = SubscriptionMainBinding.inflate(layoutInflater)
        return createContentView(binding, R.string.subscriptions_title)
    }
}
