/*
 * Hosts the cart billing screen and decides where the back action leads. The trial flag comes from
 * the launch intent. When it is set, back opens the dashboard. Otherwise back pops the fragment
 * back stack while it has entries, and only then finishes the activity.
 */
package cz.talsator.monitoring.ui.billing

import android.os.Bundle
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.dashboard.DashboardActivity
import viewbinding.ActivityCartBillingBinding

class CartBillingActivity : BaseActivity<ActivityCartBillingBinding>() {

    private var trialExpired = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityCartBillingBinding.inflate(layoutInflater)
        this.binding = binding

        // A missing extra leaves trialExpired at false, so a plain launch behaves like a normal
        // back-stack screen.
        intent.let {
            if (it.hasExtra(PARAM_TRIAL_EXPIRED)) {
                trialExpired = it.getBooleanExtra(PARAM_TRIAL_EXPIRED, false)
            }
        }
    }

    override fun onBackPressed() {
        when {
            // The trial check comes first, so an expired trial reaches the dashboard even when
            // fragments are stacked.
            trialExpired -> startActivity(DashboardActivity::class.java)
            supportFragmentManager.backStackEntryCount > 0 -> super.onBackPressed()
            else -> finish()
        }
    }

    companion object {
        private const val PARAM_TRIAL_EXPIRED = "trial_expired"

        /**
         * Writes the same key that onCreate reads back, so callers must pass this bundle as the
         * intent extras.
         */
        fun newArguments(trialExpired: Boolean): Bundle {
            return Bundle().apply {
                putBoolean(PARAM_TRIAL_EXPIRED, trialExpired)
            }
        }
    }
}
