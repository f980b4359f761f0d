/*
 * Asks the user to confirm deleting one device passed in through the fragment arguments, and on
 * confirmation calls DevicesVM.deleteDevice with that device's id.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.DeviceWithState
import cz.talsator.monitoring.ui.settings.devices.DevicesVM
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DeleteDeviceDialog : BaseDialogFragment {

    private val devicesVm: DevicesVM by sharedViewModel()

    /**
     * The device goes into arguments rather than a field, so it survives fragment recreation,
     * which uses the no-argument constructor below.
     */
    constructor(deviceWithState: DeviceWithState) {
        arguments = bundleOf("device" to deviceWithState)
    }

    constructor()

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // If the argument is missing or has another type, a default DeviceWithState is used, so
        // the dialog still builds and shows whatever name and id that default holds.
        val device = requireArguments()["device"] as? DeviceWithState ?: DeviceWithState()
        return CustomDialogBuilder(requireContext())
            .setTitle(R.string.warning_title)
            .setMessage(getString(R.string.delete) + " ${device.deviceName}?")
            .setPositiveButton(R.string.yes_button_title) {
                devicesVm.deleteDevice(deviceId = device.deviceId)
            }
            .setNegativeButton(R.string.no_button_title)
            .create()
    }
}
