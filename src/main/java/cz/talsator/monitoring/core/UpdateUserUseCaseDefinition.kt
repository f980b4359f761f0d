/*
 * Koin factory that builds an UpdateUserUseCase around the scope's UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.UpdateUserUseCase

internal object UpdateUserUseCaseDefinition : (Scope, ParametersHolder) -> UpdateUserUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UpdateUserUseCase {
        // Each call creates a new use case, and the repository is whichever instance the scope's
        // UserRepository definition yields.
        return UpdateUserUseCase(
            scope.get<UserRepository>()
        )
    }
}
