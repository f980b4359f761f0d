/*
 * Shows DeviceWithState entries in a RecyclerView, one row per device with name, type, platform
 * icon and a delete button. ListAdapter diffs each submitted list with DIFF_UTIL, and
 * onBindViewHolder hands each item to DeviceViewHolder.bind. Pressing delete passes the bound item
 * to the onDeviceDelete callback.
 */
package cz.talsator.monitoring.ui.settings.devices

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.DeviceWithState
import cz.talsator.monitoring.device.models.Platform
import viewbinding.ItemDeviceBinding

class DeviceAdapter(
    private val onDeviceDelete: (DeviceWithState) -> Unit
) : ListAdapter<DeviceWithState, DeviceAdapter.DeviceViewHolder>(DIFF_UTIL) {

    init {
        // Row identity comes only from DIFF_UTIL, not from getItemId.
        setHasStableIds(false)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
        DeviceViewHolder(ItemDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    inner class DeviceViewHolder(
        private val binding: ItemDeviceBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(deviceWithState: DeviceWithState) {
            with(binding) {
                phoneName.text = deviceWithState.deviceName
                phoneType.text = deviceWithState.deviceType

                when (deviceWithState.platform) {
                    Platform.ANDROID -> platformIcon.setImageResource(R.drawable.ic_android)
                    Platform.IOS -> platformIcon.setImageResource(R.drawable.ic_ios)
                    else -> {}
                }
                // Exactly one of groupForeignDevice and myCurrentDevice is visible, chosen by
                // isMyDevice.
                groupForeignDevice.visibility = if (!deviceWithState.isMyDevice) View.VISIBLE else View.GONE
                myCurrentDevice.visibility = if (deviceWithState.isMyDevice) View.VISIBLE else View.GONE

                // The listener is replaced on every bind, so a recycled row reports the item it
                // now shows rather than an earlier one.
                binding.deleteButton.setOnClickListener { onDeviceDelete(deviceWithState) }
            }
        }
    }

    private companion object {
        private val DIFF_UTIL = object : DiffUtil.ItemCallback<DeviceWithState>() {
            override fun areContentsTheSame(oldItem: DeviceWithState, newItem: DeviceWithState): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: DeviceWithState, newItem: DeviceWithState): Boolean {
                // A match needs the same deviceId and both items active; if either is inactive,
                // DiffUtil treats the rows as a removal plus an insertion, not as an update of one
                // row.
                return oldItem.deviceId == newItem.deviceId && oldItem.active && newItem.active
            }
        }
    }
}
