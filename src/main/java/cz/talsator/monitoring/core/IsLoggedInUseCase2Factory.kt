/*
 * Builds an IsLoggedInUseCase2 from one dependency that the Koin scope resolves by its type.
 */
package cz.talsator.monitoring.core

import app.usecase.IsLoggedInUseCase2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val isLoggedInUseCase2Factory: Scope.(ParametersHolder) -> IsLoggedInUseCase2 = {
    IsLoggedInUseCase2(get())
}
