/*
 * Handles the add-device tap on the home screen: logs a "click_plus" event, then opens
 * NewDeviceOrSubjectDialog hosted by the given fragment.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import android.view.View
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.ui.dialogs.NewDeviceOrSubjectDialog

class AddDeviceClickListener(private val fragment: HomeMainFragment) {
    fun onAddDeviceClick(view: View) {
        fragment.logEvent("click_plus")
        fragment.showDialog(NewDeviceOrSubjectDialog())
    }
}
