/*
 * Koin definition that builds ChangePasswordUseCase around the UserRepository bound in the scope;
 * as a Kotlin function type, it can be passed where Koin expects a definition.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.ChangePasswordUseCase

internal object ChangePasswordUseCaseDefinition :
    (Scope, ParametersHolder) -> ChangePasswordUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChangePasswordUseCase {
        return ChangePasswordUseCase(
            scope.get<UserRepository>()
        )
    }
}
