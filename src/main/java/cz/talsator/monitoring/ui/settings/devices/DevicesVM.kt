/*
 * Publishes the device list screen's state as LiveData by loading devices with their state and
 * turning each kind of failure into its own state. refreshDevices runs once at construction and
 * again each time the discovery callback reports devices. deleteDevice sets DeletingDevice, then
 * on success refreshes without the loading state and starts discovery listening. The callback is
 * added in init and removed in onCleared. All writes go through mutableState, and state is its
 * read-only view.
 */
package cz.talsator.monitoring.ui.settings.devices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cz.talsator.monitoring.core.domain.GetDevicesWithStateUseCase
import cz.talsator.monitoring.core.models.DeviceWithState
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryCallback
import cz.talsator.monitoring.device.onFailure
import cz.talsator.monitoring.device.onSuccess
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.network.exceptions.DeviceHasNoGroupException
import cz.talsator.monitoring.network.exceptions.NoInternetException
import cz.talsator.monitoring.ui.BaseVM

import app.usecase.ConnectDeviceUseCase
import app.usecase.DeviceDiscoveryService
import app.usecase.ResetDeviceUseCase

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

import java.util.concurrent.TimeUnit

class DevicesVM(
    private val getDevicesWithState: GetDevicesWithStateUseCase,
    private val deleteDevice: ConnectDeviceUseCase,
    private val clearGroup: ResetDeviceUseCase,
    private val deviceDiscoveryFlow: DeviceDiscoveryService
) : BaseVM() {

    /**
     * Each outcome of loading or deleting maps to exactly one of these states, and observers only
     * ever see the latest one.
     */
    sealed class DevicesState {
        object Idle : DevicesState()
        object LoadingDevices : DevicesState()
        object DeletingDevice : DevicesState()
        data class DevicesFound(val devices: List<DeviceWithState>) : DevicesState()
        object NoGroupError : DevicesState()
        object DeleteDeviceError : DevicesState()
        /**
         * forceLoadingDevices is true when a refresh failed and false when a delete failed, so the
         * view can tell the two apart.
         */
        data class NoInternet(val forceLoadingDevices: Boolean) : DevicesState()
        object Error : DevicesState()
    }

    private val mutableState: MutableLiveData<DevicesState> = MutableLiveData(DevicesState.Idle)
    val state: LiveData<DevicesState> = mutableState

    /**
     * Each discovery report triggers a full refresh with the loading state and its delay, and the
     * discovered list itself is only logged.
     */
    private val deviceDiscoveryCallback = object : DeviceDiscoveryCallback() {
        override fun onDevicesDiscovered(devices: List<DiscoveryDevice>) {
            Timber.d("onDeviceListRefreshed: $devices")
            refreshDevices(showLoading = true)
        }
    }

    init {
        refreshDevices()
        deviceDiscoveryFlow.addDiscoveryCallback(deviceDiscoveryCallback)
    }

    override fun onCleared() {
        super.onCleared()
        deviceDiscoveryFlow.removeDiscoveryCallback(deviceDiscoveryCallback)
    }

    fun deleteDevice(deviceId: String) {
        launch {
            mutableState.value = DevicesState.DeletingDevice

            val deleteResult = deleteDevice.execute(deviceId)
            deleteResult.onSuccess {
                // Passing false skips LoadingDevices and the delay, so DeletingDevice stays shown
                // until the refreshed list or an error replaces it.
                refreshDevices(showLoading = false)
                deviceDiscoveryFlow.startListening()
            }
            deleteResult.onFailure {
                mutableState.value = when (it) {
                    is NoInternetException -> DevicesState.NoInternet(forceLoadingDevices = false)
                    else -> DevicesState.DeleteDeviceError
                }
            }
        }
    }

    fun refreshDevices(
        showLoading: Boolean = true
    ) {
        launch {
            // With the default true, LoadingDevices is held for at least loadingDelayMillis (1000
            // ms) before the fetch even starts.
            if (showLoading) {
                mutableState.value = DevicesState.LoadingDevices
                delay(loadingDelayMillis)
            }

            val devicesResult = getDevicesWithState()
            devicesResult.onSuccess {
                mutableState.value = DevicesState.DevicesFound(devices = it)
            }
            devicesResult.onFailure {
                when (it) {
                    is DeviceHasNoGroupException -> {
                        val clearGroupResult = clearGroup.execute()
                        clearGroupResult.onSuccess {
                            mutableState.value = DevicesState.NoGroupError
                        }
                        clearGroupResult.onFailure {
                            mutableState.value = DevicesState.Error
                        }
                    }
                    is NoInternetException -> {
                        mutableState.value = DevicesState.NoInternet(forceLoadingDevices = true)
                    }
                    else -> mutableState.value = DevicesState.Error
                }
            }
        }
    }

    private companion object {
        /**
         * TimeUnit.SECONDS.toMillis(1) gives 1000, the fixed pause applied on every loading
         * refresh.
         */
        private val loadingDelayMillis = TimeUnit.SECONDS.toMillis(1)
    }
}
