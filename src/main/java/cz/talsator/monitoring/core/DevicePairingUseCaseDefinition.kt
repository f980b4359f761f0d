/*
 * Koin definition that gives DevicePairingUseCase the pairing AppContext and the DeviceRepository,
 * both resolved from the scope by type.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.messenger.repositories.pairing.AppContext
import app.device.repository.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.DevicePairingUseCase

internal object DevicePairingUseCaseDefinition : (Scope, ParametersHolder) -> DevicePairingUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DevicePairingUseCase {
        return DevicePairingUseCase(scope.get<AppContext>(), scope.get<DeviceRepository>())
    }
}
