/*
 * Creates a ConnectDeviceUseCase from two scope lookups, and Koin infers each type from the
 * matching constructor parameter.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.ConnectDeviceUseCase

internal object ConnectDeviceUseCaseDefinition : Function2<Scope, ParametersHolder, ConnectDeviceUseCase> by ({ scope, _ ->
    ConnectDeviceUseCase(scope.get(), scope.get())
})
