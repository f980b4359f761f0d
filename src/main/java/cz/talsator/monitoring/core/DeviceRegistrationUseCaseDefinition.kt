/*
 * Koin definition for DeviceRegistrationUseCase, given the same four repositories in the same
 * order as CompleteSetupUseCase. Each get resolves the default binding of its type, so both use
 * cases share those instances wherever the bindings are singletons.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import app.device.repository.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.monitoring.servers.ServerRepository
import app.usecase.DeviceRegistrationUseCase

internal object DeviceRegistrationUseCaseDefinition : (Scope, ParametersHolder) -> DeviceRegistrationUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceRegistrationUseCase {
        return DeviceRegistrationUseCase(
            scope.get<DeviceRepository>(),
            scope.get<UserRepository>(),
            scope.get<ServerRepository>(),
            scope.get<DeviceDiscoveryRepository>()
        )
    }
}
