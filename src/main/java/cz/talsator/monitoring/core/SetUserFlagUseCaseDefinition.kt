/*
 * Koin factory that builds a SetUserFlagUseCase around the scope's UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.SetUserFlagUseCase

internal object SetUserFlagUseCaseDefinition : (Scope, ParametersHolder) -> SetUserFlagUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SetUserFlagUseCase {
        // If UserRepository has no definition, Koin's get throws, so invoke returns nothing in
        // that case.
        return SetUserFlagUseCase(
            scope.get<UserRepository>()
        )
    }
}
