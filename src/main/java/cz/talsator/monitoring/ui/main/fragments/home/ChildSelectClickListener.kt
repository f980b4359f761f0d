/*
 * Logs "select_child" on a child-button tap, then starts slave monitoring mode on the fragment's
 * shared main view model.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import android.view.View

class ChildSelectClickListener(private val fragment: HomeMainFragment) {
    fun onChildClick(view: View) {
        fragment.logEvent("select_child")
        HomeMainFragment.mainViewModelOf(fragment).startSlaveMonitoringMode()
    }
}
