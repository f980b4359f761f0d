/*
 * Hosts a full-screen billing flow whose content and back behaviour depend on a SaleType read from
 * the launching intent. onCreate reads the type and sets the background. It points the close
 * button at the same back handling. On first creation only, it puts the matching fragment into the
 * container through showFragment. onBackPressed then restarts MainActivity or finishes, and logs a
 * cancel event for the two sale offers.
 */
package cz.talsator.monitoring.ui.billing.saleDialogs

import android.os.Bundle
import androidx.core.content.ContextCompat
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.restartActivity
import cz.talsator.monitoring.extensions.lockOrientationOnPhone
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.billing.BillingFragment
import cz.talsator.monitoring.ui.main.MainActivity
import viewbinding.ActivityCartBillingBinding

class FullScreenBillingDialogActivity : BaseActivity<ActivityCartBillingBinding>() {

    /**
     * Stays CART until onCreate reads the intent extra; onBackPressed and isCartSale read it
     * afterwards.
     */
    private var saleType: SaleType = SaleType.CART

    enum class SaleType {
        // Billing screen
        CART,
        // Billing screen for an expired subscription
        CART_EXPIRED,
        // Yearly sale offer
        YEARLY_SALE,
        // Yearly sale offer for Christmas
        YEARLY_SALE_CHRISTMAS
    }

    companion object {
        fun createArguments(saleType: SaleType) = Bundle().apply {
            // Uses the same "sale_type" key that onCreate reads from the intent extras, so these
            // arguments only take effect once they end up in the intent.
            putSerializable("sale_type", saleType)
        }
    }

    private fun showFragment(
        fragment: BaseFragment<*>,
        bundle: Bundle? = null
    ) {
        val transaction = supportFragmentManager.beginTransaction()
        // Any arguments the fragment already had are overwritten; the null default leaves it with
        // none.
        fragment.arguments = bundle
        transaction.replace(binding.fragmentContainer.id, fragment)
        transaction.addToBackStack(fragment.javaClass.simpleName)
        transaction.commit()
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so back never pops the entries added in showFragment;
        // each branch leaves the screen instead.
        when (saleType) {
            // The expired and yearly types restart MainActivity rather than finishing; CART, the
            // Christmas offer and anything else just finish.
            SaleType.CART_EXPIRED -> restartActivity(MainActivity::class.java)
            SaleType.YEARLY_SALE -> {
                logEvent("first_yearly_offer_cancel")
                restartActivity(MainActivity::class.java)
            }
            SaleType.YEARLY_SALE_CHRISTMAS -> {
                logEvent("christmas_gift_cancel")
                finish()
            }
            else -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientationOnPhone()

        val inflatedBinding = ActivityCartBillingBinding.inflate(layoutInflater)
        setupLoadingView(inflatedBinding)

        // A missing extra, or one that is not a SaleType, falls back to CART.
        saleType = intent.getSerializableExtra("sale_type") as? SaleType ?: SaleType.CART

        applyToBinding {
            close.setOnClickListener {
                // The close button goes through onBackPressed, so it logs and navigates exactly
                // like the system back button.
                onBackPressed()
            }
            container.background = ContextCompat.getDrawable(this@FullScreenBillingDialogActivity, R.drawable.app_background)
        }

        when (saleType) {
            // The savedInstanceState check keeps a recreated activity from adding a second
            // fragment on top of the one the fragment manager restores.
            SaleType.CART, SaleType.CART_EXPIRED -> if (savedInstanceState == null) showFragment(BillingFragment())
            SaleType.YEARLY_SALE -> {
                if (savedInstanceState == null) showFragment(YearlySaleDialogFragment())
                // This overrides the default background set above; it runs on every creation
                // because the view is rebuilt.
                binding.container.background =
                    ContextCompat.getDrawable(this, R.drawable.app_background_sale)
            }
            SaleType.YEARLY_SALE_CHRISTMAS -> {
                binding.container.background =
                    ContextCompat.getDrawable(this, R.drawable.app_background_christmas)
                if (savedInstanceState == null) showFragment(ChristmasSaleDialogFragment())
            }
            else -> Unit
        }
    }

    /**
     * True only for CART, not for CART_EXPIRED.
     */
    fun isCartSale() = saleType == SaleType.CART

}
