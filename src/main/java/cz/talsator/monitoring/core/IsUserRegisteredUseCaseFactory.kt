/*
 * Creates an IsUserRegisteredUseCase, its single constructor argument resolved by type from the
 * Koin scope.
 */
package cz.talsator.monitoring.core

import app.usecase.IsUserRegisteredUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val isUserRegisteredUseCaseFactory: Scope.(ParametersHolder) -> IsUserRegisteredUseCase = {
    IsUserRegisteredUseCase(get())
}
