/*
 * Confirms ending monitoring: yes logs the event stop_monitoring_pu and then opens MainActivity,
 * while the negative button has no action attached.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.main.MainActivity

internal class EndMonitoringMasterDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setTitle(R.string.warning_title)
            .setMessage(R.string.monitoring_end_prevent_message)
            .setAnimation(R.raw.anim_stop_monitoring)
            .setPositiveButton(R.string.yes_button_title) {
                logEvent("stop_monitoring_pu")
                // MainActivity is opened through the project's startActivity extension, and this
                // dialog finishes no activity itself.
                startActivity(MainActivity::class.java)
            }
            .setNegativeButton(R.string.no_button_title)
            .create()
    }
}
