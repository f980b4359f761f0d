/*
 * Shows a non-cancelable dialog with one button per discovery device and starts monitoring the
 * given subject on the device the user taps. The subject and device list travel in the fragment
 * arguments, so the no-argument constructor can rebuild the dialog after recreation.
 * onCreateDialog reads them back and wires each button to onDeviceClicked. That method hands the
 * pair to the view model of the hosting activity and then closes the dialog.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.google.android.material.button.MaterialButton
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.main.MainActivityVM
import cz.talsator.monitoring.ui.subjects.SubjectsActivity
import cz.talsator.monitoring.ui.subjects.SubjectsVM
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CallToMonitorDialog() : BaseDialogFragment() {
    private val mainActivityVm: MainActivityVM by sharedViewModel()
    /**
     * Both view models are activity-scoped and resolved lazily, so only the one matching the host
     * activity is actually fetched.
     */
    private val subjectsVm: SubjectsVM by sharedViewModel()

    constructor(
        subject: Subject,
        devices: List<DiscoveryDevice>,
    ) : this(){
        // bundleOf accepts only types a Bundle can hold, so Subject and the DiscoveryDevice list
        // must be parcelable or serializable or this call throws.
        arguments = bundleOf(
            "subject" to subject,
            "devices" to devices,
        )
    }

    private fun onDeviceClicked(subjectToCall: Subject, device: DiscoveryDevice, view: View) {
        if (activity is MainActivity) {
            mainActivityVm.startMonitoringWithDevice(subjectToCall, device)
        } else if (activity is SubjectsActivity) {
            subjectsVm.startMonitoringWithDevice(subjectToCall, device)
        }

        // A host that is neither activity gets no monitoring call, but the dialog still closes.
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // Missing arguments fall back to an empty Subject and an empty list, which yields a dialog
        // with no device buttons.
        val subject = getArgumentOr<Subject>("subject", Subject())
        val devices: List<DiscoveryDevice> = getArgumentOr("devices", listOf())

        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.warning_title)
            .setTitle(getString(R.string.dialog_force_slave_unit_shared, subject.name))
            .apply {
                devices.forEach {
                    this.addCustomView(MaterialButton(requireContext(), null, R.attr.dialogButtonStyle).apply {
                        text = it.deviceName
                        setOnClickListener { view ->
                            onDeviceClicked(subject, it, view)
                        }
                    })
                }
            }
            .create()
    }
}
