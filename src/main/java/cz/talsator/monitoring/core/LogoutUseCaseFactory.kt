/*
 * Builds a LogoutUseCase, passing it one dependency that Koin resolves from the scope.
 */
package cz.talsator.monitoring.core

import app.usecase.LogoutUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val logoutUseCaseFactory: Scope.(ParametersHolder) -> LogoutUseCase = {
    LogoutUseCase(get())
}
