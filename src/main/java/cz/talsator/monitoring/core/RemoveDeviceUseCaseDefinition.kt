/*
 * Koin factory that builds a RemoveDeviceUseCase around the scope's UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.RemoveDeviceUseCase

internal object RemoveDeviceUseCaseDefinition : (Scope, ParametersHolder) -> RemoveDeviceUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RemoveDeviceUseCase {
        // Each invoke constructs a new use case, while the repository passed in is whatever the
        // scope's definition yields.
        return RemoveDeviceUseCase(
            scope.get<UserRepository>()
        )
    }
}
