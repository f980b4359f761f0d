/*
 * Creates a LogoutUseCase3, its one dependency looked up by type in the Koin scope.
 */
package cz.talsator.monitoring.core

import app.usecase.LogoutUseCase3
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val logoutUseCase3Factory: Scope.(ParametersHolder) -> LogoutUseCase3 = {
    LogoutUseCase3(get())
}
