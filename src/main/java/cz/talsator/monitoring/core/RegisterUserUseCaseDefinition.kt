/*
 * Koin factory that builds a RegisterUserUseCase from the scope's DeviceRepository and
 * UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import app.device.repository.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.RegisterUserUseCase

internal object RegisterUserUseCaseDefinition : (Scope, ParametersHolder) -> RegisterUserUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RegisterUserUseCase {
        // Arguments stay in constructor order with the device repository first, and Koin's get
        // throws when either type has no definition.
        return RegisterUserUseCase(
            scope.get<DeviceRepository>(),
            scope.get<UserRepository>()
        )
    }
}
