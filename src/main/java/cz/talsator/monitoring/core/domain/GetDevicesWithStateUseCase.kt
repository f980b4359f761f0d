/*
 * Use case that merges three sources into one device list: the group id and local device id from
 * repositories, the group's devices, and live discovery state.
 */
package cz.talsator.monitoring.core.domain

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.core.models.DeviceWithState
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.getOrElse

/**
 * The devices of the user's group, freshly downloaded, each marked active when discovery sees it
 * and mine when it is this device; the first failed lookup is returned.
 */
class GetDevicesWithStateUseCase(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) : BaseOutputUseCase<Result<List<DeviceWithState>, Exception>>() {

    override suspend fun execute(): Result<List<DeviceWithState>, Exception> {
        // The getOrElse lambda returns from execute itself, so a failed group id stops the call
        // here before any device request is made.
        val groupId = userRepository.getGroupId().getOrElse { return it }
        // The local id is read before the list so each device can be compared with it, and when no
        // id matches, no entry is marked as mine.
        val localDeviceId = deviceRepository.getDeviceId().getOrElse { return it }
        val devices = deviceRepository.getDevices(groupId).getOrElse { return it }
        // The discovery check runs once per device while mapping, and an empty device list yields
        // Success holding an empty list.
        return Success(devices.map { device ->
            DeviceWithState(
                deviceId = device.id,
                deviceName = device.name,
                deviceType = device.type,
                platform = device.platform,
                active = deviceDiscoveryRepository.containsDevice(device.id),
                isMyDevice = device.id == localDeviceId
            )
        })
    }
}
