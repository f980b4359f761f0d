/*
 * Builds a GetDeviceIdUseCase whose one dependency is looked up in the Koin scope by inferred
 * type.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetDeviceIdUseCase

internal object GetDeviceIdUseCaseDefinition : Function2<Scope, ParametersHolder, GetDeviceIdUseCase> by ({ scope, _ ->
    GetDeviceIdUseCase(scope.get())
})
