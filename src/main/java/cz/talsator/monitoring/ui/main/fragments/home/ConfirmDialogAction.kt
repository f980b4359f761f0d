/*
 * Runs when the no-internet dialog is confirmed, reloading initial data only if the NoInternet
 * state asked for it.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import cz.talsator.monitoring.ui.main.MainActivityVM

class ConfirmDialogAction(
    private val state: MainActivityVM.StartMonitorState,
    private val fragment: HomeMainFragment,
) {
    fun onConfirmClicked() {
        // Only NoInternet states are valid here; any other state throws ClassCastException.
        if ((state as MainActivityVM.StartMonitorState.NoInternet).loadData) {
            HomeMainFragment.mainViewModelOf(fragment).loadInitialData()
        }
    }
}
