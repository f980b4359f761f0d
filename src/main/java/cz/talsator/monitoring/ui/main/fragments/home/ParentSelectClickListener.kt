/*
 * Logs "select_parent" on a parent-button tap, then starts master monitoring mode on the
 * fragment's shared main view model.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import android.view.View

class ParentSelectClickListener(private val fragment: HomeMainFragment) {
    fun onParentClick(view: View) {
        fragment.logEvent("select_parent")
        HomeMainFragment.mainViewModelOf(fragment).startMasterMonitoringMode()
    }
}
