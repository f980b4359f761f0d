package cz.talsator.monitoring.ui.pairing

import android.os.Bundle
import androidx.fragment.app.commit
import cz.talsator.monitoring.extensions.lockOrientationOnPhone
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.billing.saleDialogs.YearlySaleDialogFragment
import cz.talsator.monitoring.ui.pairing.fragments.BasePairingFragment
import cz.talsator.monitoring.ui.pairing.fragments.consumer.ConsumerFragment
import cz.talsator.monitoring.ui.pairing.fragments.producer.ProducerFragment
import cz.talsator.monitoring.ui.pairing.fragments.start.PairingFragment
import viewbinding.PairingBinding

/**
 * Hosts the pairing screens in one container; each shown screen is pushed onto the back stack
 * under its class simple name.
 */
class PairingActivity : BaseActivity<PairingBinding>() {

    enum class PairingFragmentType {
        DEFAULT,
        PRODUCER,
        CONSUMER,
        SALE
    }

    companion object {
        /**
         * The keys written here are the same extras onCreate reads back. openMain is stored but
         * never read in this file.
         */
        fun createBundle(
            pairingFragmentType: PairingFragmentType,
            closePairing: Boolean = false,
            openMain: Boolean = false
        ): Bundle = Bundle().also {
            it.putSerializable("pairing_type", pairingFragmentType)
            it.putBoolean("close_pairing", closePairing)
            it.putBoolean("open_main", openMain)
        }
    }

    var closePairing = false
    val openMain = false

    /**
     * When closePairing is set, back closes the whole activity instead of popping screens.
     * Otherwise it pops while the back stack has entries and finishes once it is empty.
     */
    override fun onBackPressed() {

        when {
            closePairing -> finish()
            supportFragmentManager.backStackEntryCount > 0 -> {
                super.onBackPressed()
            }
            else -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientationOnPhone()
        binding = PairingBinding.inflate(layoutInflater)

        // Without the extra no screen is added. An unreadable or DEFAULT value falls through to
        // PairingFragment.
        if (savedInstanceState == null && intent.hasExtra("pairing_type")) {
            replaceFragment(
                when (intent.getSerializableExtra("pairing_type") as? PairingFragmentType) {
                    PairingFragmentType.PRODUCER -> ProducerFragment()
                    PairingFragmentType.CONSUMER -> ConsumerFragment()
                    PairingFragmentType.SALE -> YearlySaleDialogFragment()
                    else -> PairingFragment()
                }
            )
        }

        // Only an explicit extra can turn closePairing on. When the extra is absent the value set
        // at construction is kept.
        if (intent.hasExtra("close_pairing")) {
            closePairing = intent.getBooleanExtra("close_pairing", false)
        }
    }

    /**
     * Every replace is added to the back stack, so even the first screen is an entry and back pops
     * it before finishing.
     */
    fun replaceFragment(fragment: BasePairingFragment<*>) {
        supportFragmentManager.commit {
            replace(binding.container.id, fragment)
            setReorderingAllowed(true)
            addToBackStack(fragment.javaClass.simpleName)
        }
    }
}
