package cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour

import cz.talsator.monitoring.device.models.DiscoveryDevice

/**
 * Advertises the local device and finds the group's devices over NSD (BonjourImpl).
 */
interface BonjourDiscoverer {
    fun start(groupId: String, localDevice: DiscoveryDevice, callback: DiscoveryCallback)
    fun stop()
}

/**
 * Both events carry the whole device, not just its id.
 */
interface DiscoveryCallback {
    fun onDeviceFound(device: DiscoveryDevice)
    fun onDeviceLost(device: DiscoveryDevice)
}
