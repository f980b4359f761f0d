/*
 * Koin definition that builds IsRegisteredUserUseCase from the UserRepository in scope; its
 * function-type supertype lets it be passed where Koin expects a definition.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.IsRegisteredUserUseCase

internal object IsRegisteredUserUseCaseDefinition : (Scope, ParametersHolder) -> IsRegisteredUserUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IsRegisteredUserUseCase {
        return IsRegisteredUserUseCase(
            scope.get<UserRepository>()
        )
    }
}
