/*
 * Builds a GetPairedDeviceNameUseCase from two dependencies, each resolved from the Koin scope by
 * its constructor parameter's type.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetPairedDeviceNameUseCase

internal object GetPairedDeviceNameUseCaseDefinition : Function2<Scope, ParametersHolder, GetPairedDeviceNameUseCase> by ({ scope, _ ->
    GetPairedDeviceNameUseCase(scope.get(), scope.get())
})
