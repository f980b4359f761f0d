package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.getOrElse
import app.device.repository.DeviceRepository

/**
 * **GetPairedDeviceNameUseCase.kt** - use case used to get name of the paired device
 */
class GetPairedDeviceNameUseCase(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
) : BaseOutputUseCase<Result<String, Exception>>() {

    /**
     * Tries to retrieve name of the paired device. It provides 2 possible scenarios:
     *  name = device nae (if current device have local flag and other device is paired)
     *  name = "" (if other device doesn't have paired device)
     */
    override suspend fun execute(): Result<String, Exception> {
        // Any failure from the paired id, device list or local id lookup returns immediately as
        // that Failure.
        val deviceId = userRepository.getGroupId().getOrElse { return it }
        val devices = deviceRepository.getDevices(deviceId, false).getOrElse { return it }
        //Name of the device is returned only when this device has paired device.
        //By that, if no paired device is paired or current device has been paired to other device,
        // device count will no be equals 2 that's why name of the device won't be returned
        if (devices.size != 2) {
            // An empty name is the normal answer for "not paired", not an error; callers must
            // treat "" as no pairing.
            return Success("")
        }
        // Fetched only after the size check, so unpaired devices skip the local id lookup
        // entirely.
        val localId = deviceRepository.getDeviceId().getOrElse { return it }
        // The paired device is the one that is not the local device
        val name = devices.find { it.id != localId }?.name
        // With exactly two devices, a null here means both ids equal the local id or the other
        // device has no name.
        return if (name != null) {
            Success(name)
        } else {
            Failure(Exception("Cannot find name of the paired device"))
        }
    }
}
