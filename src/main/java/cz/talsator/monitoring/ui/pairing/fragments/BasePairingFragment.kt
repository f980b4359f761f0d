package cz.talsator.monitoring.ui.pairing.fragments

import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.pairing.PairingActivity
import androidx.viewbinding.ViewBinding

abstract class BasePairingFragment<Views : ViewBinding> : BaseFragment<Views>() {

    /**
     * Does nothing when the fragment is detached or hosted by another activity, because the cast
     * then yields null.
     */
    protected fun showFragment(fragment: BasePairingFragment<*>) {
        (activity as? PairingActivity)?.replaceFragment(fragment)
    }
}
