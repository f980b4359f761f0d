package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.UserSessionController

/**
 * Stateless object; each call builds a new controller, and an unbound UserRepository throws before
 * construction.
 */
internal object UserSessionControllerDefinition :
    (Scope, ParametersHolder) -> UserSessionController {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserSessionController {
        // Gets UserRepository from the scope; parameters are unused, so every session controller
        // is built the same way.
        return UserSessionController(
            scope.get<UserRepository>()
        )
    }
}
