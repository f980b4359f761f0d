/*
 * Fills the paired-device label from a device name and hides the label when the name is empty.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import android.view.View
import cz.talsator.annie3.R
import viewbinding.DebugHomeBinding

class PairedDeviceLabelBinder(
    private val deviceName: String,
    private val fragment: HomeMainFragment,
) {
    fun applyDeviceName(binds: DebugHomeBinding) {
        binds.pairedWith.apply {
            // INVISIBLE rather than GONE keeps the label's space, so the layout doesn't shift. The
            // early return leaves the old text in place.
            if (deviceName.isEmpty()) {
                visibility = View.INVISIBLE
                return
            }
            text = fragment.getString(R.string.device_paired_with_shared, deviceName)
            visibility = View.VISIBLE
        }
    }
}
