/*
 * Shows a confirmation dialog whose title names a device and the subject currently using it. On
 * yes, it passes the device id and that subject to the view model of whichever activity hosts the
 * dialog. The secondary constructor stores all three values in the fragment arguments, and
 * onCreateDialog reads them back with fallback values.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.main.MainActivityVM
import cz.talsator.monitoring.ui.subjects.SubjectsActivity
import cz.talsator.monitoring.ui.subjects.SubjectsVM
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class KickSlaveDialog(): BaseDialogFragment() {

    /**
     * Both view models are shared with the host activity through Koin, so the dialog calls that
     * activity's own instances; only the one matching the host is used.
     */
    private val subjectsViewModel: SubjectsVM by sharedViewModel()
    private val mainViewModel: MainActivityVM by sharedViewModel()

    /**
     * The values go into the arguments bundle rather than into fields, so they are still there if
     * the fragment is recreated through the empty constructor; Subject must therefore be a type
     * that bundleOf accepts.
     */
    constructor(deviceId: String, deviceName: String, subject: Subject) : this() {
        arguments = bundleOf(
            "device_id" to deviceId,
            "device_name" to deviceName,
            "subject" to subject
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) : AlertDialog {
        val deviceId: String = getArgumentOr("device_id", "")
        val deviceName: String = getArgumentOr("device_name", "")
        val subject: Subject = getArgumentOr("subject", Subject())

        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.warning_title)
            .setTitle(getString(R.string.slave_currently_used_clone, deviceName, subject.name))
            .setPositiveButton(R.string.yes_button_title) {
                // The view model to notify depends on which screen hosts the dialog
                when (activity) {
                    is MainActivity -> {
                        // For a host that is neither MainActivity nor SubjectsActivity, the
                        // positive button calls no view model.
                        mainViewModel.startSlaveMonitoringForDevice(deviceId, subject)
                    }
                    is SubjectsActivity -> {
                        subjectsViewModel.selectSlaveDevice(deviceId, subject)
                    }
                }

            }
            .setNegativeButton(R.string.no_button_title)
            .create()
    }
}
