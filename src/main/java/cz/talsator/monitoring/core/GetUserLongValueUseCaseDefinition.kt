/*
 * Koin definition that constructs GetUserLongValueUseCase with the UserRepository the scope
 * resolves by type, with no qualifier or parameters.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetUserLongValueUseCase

internal object GetUserLongValueUseCaseDefinition : (Scope, ParametersHolder) -> GetUserLongValueUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetUserLongValueUseCase {
        return GetUserLongValueUseCase(
            scope.get<UserRepository>()
        )
    }
}
