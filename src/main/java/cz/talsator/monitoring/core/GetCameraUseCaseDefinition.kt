/*
 * Creates a GetCameraUseCase whose deviceRepository is resolved from the Koin scope by the
 * parameter's declared type.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetCameraUseCase

internal object GetCameraUseCaseDefinition : Function2<Scope, ParametersHolder, GetCameraUseCase> by ({ scope, _ ->
    GetCameraUseCase(deviceRepository = scope.get())
})
