/*
 * Koin definition that builds CompleteSetupUseCase from the device, user, server and discovery
 * repositories, each resolved by its reified type. The arguments must stay in constructor order,
 * which uses the same four types as DeviceRegistrationUseCase.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import app.device.repository.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.monitoring.servers.ServerRepository
import app.usecase.CompleteSetupUseCase

internal object CompleteSetupUseCaseDefinition : (Scope, ParametersHolder) -> CompleteSetupUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CompleteSetupUseCase {
        return CompleteSetupUseCase(
            scope.get<DeviceRepository>(),
            scope.get<UserRepository>(),
            scope.get<ServerRepository>(),
            scope.get<DeviceDiscoveryRepository>()
        )
    }
}
