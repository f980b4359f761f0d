package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.flatMap
import app.device.repository.DeviceRepository

/**
 * **ResetDeviceUseCase.kt** - use case used to reset device to local one = other devices are removed
 */
class ResetDeviceUseCase(
    private val deviceRepository: DeviceRepository,
    private val userRepository: UserRepository
) : BaseOutputUseCase<Result<Unit, Exception>>() {

    /**
     * This will make local device be local one and it has new id.
     * Result is success when device has been reset and id of the other device has been cleared.
     * Result is failure when one of the previous steps has failed
     */
    override suspend fun execute(): Result<Unit, Exception> {
        // flatMap runs clearPairedDevice only after unpairDevice succeeds, so a failed unpair
        // leaves the stored paired id untouched. If unpair succeeds but clearing fails, the result
        // is Failure even though the device is already unpaired.
        return deviceRepository.resetCache().flatMap {
            userRepository.clearGroupCache()
        }
    }
}
