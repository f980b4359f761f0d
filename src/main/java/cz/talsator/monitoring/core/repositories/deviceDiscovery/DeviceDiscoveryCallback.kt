/*
 * Receives device discovery events; every hook defaults to a no-op, so subclasses override only
 * what they need.
 */
package cz.talsator.monitoring.core.repositories.deviceDiscovery

import cz.talsator.monitoring.device.models.DiscoveryDevice

abstract class DeviceDiscoveryCallback {
    open fun onSubjectAdded(subjectId: String) {}
    open fun onSubjectSnapshotChanged(subjectId: String) {}

    open fun onDiscoveryFinished() {}
    open fun onDevicesDiscovered(devices: List<DiscoveryDevice>) {}
}
