/*
 * Builds a LogoutUseCase2 from one dependency resolved by Koin in the calling scope.
 */
package cz.talsator.monitoring.core

import app.usecase.LogoutUseCase2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val logoutUseCase2Factory: Scope.(ParametersHolder) -> LogoutUseCase2 = {
    LogoutUseCase2(get())
}
