/*
 * Contract for finding the group's devices and exchanging discovery messages with them: starting
 * and stopping, callback registration, sends, and lookups over the devices found.
 * GetDevicesWithStateUseCase calls containsDevice to mark each device active.
 */
package cz.talsator.monitoring.core.repositories.deviceDiscovery

import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData

/**
 * The devices of the group, found over MQTT and NSD (DeviceDiscoveryRepositoryImpl).
 */
interface DeviceDiscoveryRepository {
    fun start(server: Server, extendedDeviceInfo: ExtendedDeviceInfo, groupId: String)
    fun stopDiscovery()
    /**
     * removeCallback takes the same callback object, so a caller must keep the reference it added.
     */
    fun addCallback(callback: DeviceDiscoveryCallback)
    fun removeCallback(callback: DeviceDiscoveryCallback)
    fun startMonitoring(role: DeviceRole, subjectId: String)
    fun sendGroupPing()
    fun sendSubjectMessage(subjectId: String, peerDeviceId: String)
    fun announce()
    fun sendRejection(reason: DeviceDiscoveryMessageData.RejectionReason)
    fun sendKick(deviceId: String)
    fun resetLocalRole()
    fun getDevices(subjectId: String?): List<DiscoveryDevice>
    /**
     * Returns null when no device matches, so callers must handle the case where none is found.
     */
    fun findSlave(subjectId: String): DiscoveryDevice?
    fun hasSubject(subjectId: String): Boolean
    fun hasSlaves(): Boolean
    fun hasNonMasterDevice(deviceId: String): Boolean
    fun containsDevice(deviceId: String): Boolean
}
