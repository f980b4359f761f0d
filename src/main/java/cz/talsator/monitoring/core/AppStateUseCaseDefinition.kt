/*
 * Builds a GetAppStateUseCase for Koin from the device, server, user, work-scheduling and billing
 * dependencies in the resolving scope, plus the "ios_core_version" Koin property.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import app.device.repository.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.monitoring.servers.ServerRepository
import app.usecase.GetAppStateUseCase

/**
 * Delegating Function2 to the lambda lets this object serve as a Koin Scope.(ParametersHolder) ->
 * T definition, and any injection parameters passed in are ignored.
 */
internal object AppStateUseCaseDefinition : Function2<Scope, ParametersHolder, GetAppStateUseCase> by ({ scope, _ ->
    GetAppStateUseCase(
        deviceRepository = scope.get<DeviceRepository>(),
        serverRepository = scope.get<ServerRepository>(),
        userRepository = scope.get<UserRepository>(),
        workScheduler = scope.get(),
        billingRepository = scope.get(),
        iosCoreVersion = scope.getProperty("ios_core_version")
    )
})
