/*
 * Creates a GetUserFlagUseCase, passing it one dependency fetched by type from the Koin scope.
 */
package cz.talsator.monitoring.core

import app.usecase.GetUserFlagUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val getUserFlagUseCaseFactory: Scope.(ParametersHolder) -> GetUserFlagUseCase = {
    GetUserFlagUseCase(get())
}
