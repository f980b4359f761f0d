/*
 * Wires a DeviceDiscoveryService to the user, device, server and device-discovery repositories,
 * each resolved from the Koin scope with an explicit type argument.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import app.device.repository.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.monitoring.servers.ServerRepository
import app.usecase.DeviceDiscoveryService

internal object DeviceDiscoveryServiceDefinition : Function2<Scope, ParametersHolder, DeviceDiscoveryService> by ({ scope, _ ->
    DeviceDiscoveryService(
        scope.get<UserRepository>(),
        scope.get<DeviceRepository>(),
        scope.get<ServerRepository>(),
        scope.get<DeviceDiscoveryRepository>(),
    )
})
