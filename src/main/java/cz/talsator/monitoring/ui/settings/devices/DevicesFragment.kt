/*
 * Settings screen that lists devices and lets the user delete one or start pairing a new one. It
 * observes the state of a DevicesVM shared with the host activity, and renderState turns each
 * state into the loading overlay, the device list, a dialog or a toast. The list is drawn by
 * DeviceAdapter, whose delete callback opens DeleteDeviceDialog for the chosen device.
 */
package cz.talsator.monitoring.ui.settings.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.DeviceWithState
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showToast
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.dialogs.DeleteDeviceDialog
import cz.talsator.monitoring.ui.dialogs.NoGroupErrorDialog
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.settings.fragments.BaseSettingsFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import viewbinding.FragmentDevicesBinding

class DevicesFragment : BaseSettingsFragment<FragmentDevicesBinding>() {

    private val viewModel: DevicesVM by sharedViewModel()
    /**
     * Created on first use and kept for the fragment's lifetime; a delete click only opens
     * DeleteDeviceDialog with the row's item, so no deletion starts from the adapter itself.
     */
    private val adapter by lazy { DeviceAdapter { showDialog(DeleteDeviceDialog(it)) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return bindViewWithToolbarAndLoading(
            binding = FragmentDevicesBinding.inflate(inflater, container, false),
            titleRes = R.string.mobile_devices
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeNonNull(viewModel.state, ::renderState)
        setupViews()
    }

    private fun renderState(state: DevicesVM.DevicesState) {
        // Runs for every state, so any state other than LoadingDevices or DeletingDevice hides the
        // loading indicator.
        updateLoadingState(state)

        when (state) {
            is DevicesVM.DevicesState.DevicesFound ->
                showDevices(state.devices)
            DevicesVM.DevicesState.NoGroupError ->
                showDialog(NoGroupErrorDialog())
            DevicesVM.DevicesState.DeleteDeviceError ->
                requireContext().showToast(R.string.error_delete_device_shared)
            DevicesVM.DevicesState.Error ->
                showErrorDialog()
            is DevicesVM.DevicesState.NoInternet -> {
                showNoInternetDialog(R.string.confirm_button_title) {
                    // The retry reloads only when the state asked for it; otherwise the button
                    // starts nothing further here.
                    if (state.forceLoadingDevices) viewModel.refreshDevices(true)
                }
            }
            else -> {}
        }
    }

    private fun showDevices(devices: List<DeviceWithState>) {
        withBinding {
            // The count is appended after a space, e.g. three devices give the resource text
            // followed by " 3".
            devicesCount.text = String.format(getString(R.string.added_devices_shared) + " ${devices.size}")
            adapter.submitList(devices)
        }
    }

    private fun updateLoadingState(state: DevicesVM.DevicesState) {
        val activityDestroyedOnLoading = state is DevicesVM.DevicesState.LoadingDevices
        val activityDestroyedOnDeletion = state is DevicesVM.DevicesState.DeletingDevice
        // Loading is on for either busy state; the message names deletion or loading, and is null
        // when loading is off.
        setLoading(
            activityDestroyedOnDeletion || activityDestroyedOnLoading,
            when {
                activityDestroyedOnDeletion -> R.string.activity_devices_deleting_device
                activityDestroyedOnLoading -> R.string.activity_devices_loading_devices
                else -> null
            }
        )
    }

    private fun setupViews() {
        withBinding {
            addDeviceButton.setOnClickListener {
                // Opens pairing in PRODUCER mode with the flag set to true.
                startActivity(
                    PairingActivity::class.java,
                    PairingActivity.createBundle(PairingActivity.PairingFragmentType.PRODUCER, true)
                )
            }
            // A fixed size lets RecyclerView skip relayout of the list view itself when only item
            // contents change.
            deviceList.setHasFixedSize(true)
            deviceList.adapter = adapter
        }
    }
}
