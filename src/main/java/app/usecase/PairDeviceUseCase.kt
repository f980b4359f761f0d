/*
 * Pairs this device with the other side identified by the string input. Device info is read first
 * and passed, together with the input, to the pairing repository's pairDevice. The first Failure
 * from either call is returned unchanged, so pairDevice is skipped when device info fails. On
 * success the Pairing is returned rewrapped in a new Success.
 */
package app.usecase

import app.device.repository.DeviceRepository
import cz.talsator.monitoring.messenger.repositories.pairing.AppContext
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.models.Pairing

class PairDeviceUseCase(
    private val deviceRepository: DeviceRepository,
    private val pairingRepository: AppContext,
) : BaseInputOutputUseCase<String, Result<Pairing, Exception>>() {
    override suspend fun execute(input: String): Result<Pairing, Exception> {
        return when (val resultDeviceInfo = deviceRepository.getDeviceInfo()) {
            is Success -> {
                // pairing can be created here

                when (val resultPairing = pairingRepository.pairDevice(
                    resultDeviceInfo.value,
                    input,
                )) {
                    is Success -> {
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
