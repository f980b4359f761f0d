/*
 * Koin definition that wraps the scope's default UserRepository in a new GetUserIdUseCase each
 * time it is invoked.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetUserIdUseCase

internal object GetUserIdUseCaseDefinition : (Scope, ParametersHolder) -> GetUserIdUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetUserIdUseCase {
        return GetUserIdUseCase(
            scope.get<UserRepository>()
        )
    }
}
