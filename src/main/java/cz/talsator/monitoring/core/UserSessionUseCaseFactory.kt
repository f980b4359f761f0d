/*
 * Creates a UserSessionUseCase, resolving its one constructor dependency by type from the Koin
 * scope.
 */
package cz.talsator.monitoring.core

import app.usecase.UserSessionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val userSessionUseCaseFactory: Scope.(ParametersHolder) -> UserSessionUseCase = {
    UserSessionUseCase(get())
}
