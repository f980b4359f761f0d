/*
 * Koin factory that builds a RegisterTokenUseCase around the scope's UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.RegisterTokenUseCase

internal object RegisterTokenUseCaseDefinition : (Scope, ParametersHolder) -> RegisterTokenUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RegisterTokenUseCase {
        // Because the type argument is explicit, a constructor change breaks compilation here
        // instead of quietly fetching another type.
        return RegisterTokenUseCase(
            scope.get<UserRepository>()
        )
    }
}
