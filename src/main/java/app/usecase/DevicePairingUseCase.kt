/*
 * Pairs this device by reading its device info and passing it to the pairing repository's
 * createPairing. Both calls return a Result, and the first Failure is returned unchanged. So
 * createPairing is never reached when the device info cannot be read.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.messenger.repositories.pairing.AppContext
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.models.Pairing

class DevicePairingUseCase(
    private val pairingRepository: AppContext,
    private val deviceRepository: DeviceRepository
) : BaseOutputUseCase<Result<Pairing, Exception>>() {

    override suspend fun execute(): Result<Pairing, Exception> {
        return when (val resultDeviceInfo = deviceRepository.getDeviceInfo()) {
            is Success -> {
                when (val resultPairing =
                    pairingRepository.createPairing(resultDeviceInfo.value)) {
                    is Success -> {
                        // Rewraps the value in a new Success instead of returning resultPairing
                        // itself; the Pairing inside is the same.
                        Success(resultPairing.value)
                    }

                    is Failure -> {
                        resultPairing
                    }
                }
            }

            is Failure -> {
                resultDeviceInfo
            }
        }
    }
}
