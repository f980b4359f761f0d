/*
 * Koin definition building GetUserAccountStateUseCase from UserRepository; the repository is
 * resolved each time Koin invokes this definition, so it must already be bound.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetUserAccountStateUseCase

internal object GetUserAccountStateUseCaseDefinition : (Scope, ParametersHolder) -> GetUserAccountStateUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetUserAccountStateUseCase {
        return GetUserAccountStateUseCase(
            scope.get<UserRepository>()
        )
    }
}
