/*
 * Koin factory that builds a LoginUseCase from the scope's DeviceRepository and UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import app.device.repository.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.LoginUseCase

internal object LoginUseCaseDefinition : (Scope, ParametersHolder) -> LoginUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LoginUseCase {
        // Lookups run left to right, and Koin's get throws when a type has no definition, so no
        // use case is built in that case.
        return LoginUseCase(
            scope.get<DeviceRepository>(),
            scope.get<UserRepository>()
        )
    }
}
