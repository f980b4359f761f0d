/*
 * Builds an IsDeviceRegisteredUseCase and passes deviceRepository by parameter name, so the lookup
 * type follows that parameter's declared type.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.IsDeviceRegisteredUseCase

internal object IsDeviceRegisteredUseCaseDefinition : Function2<Scope, ParametersHolder, IsDeviceRegisteredUseCase> by ({ scope, _ ->
    IsDeviceRegisteredUseCase(deviceRepository = scope.get())
})
