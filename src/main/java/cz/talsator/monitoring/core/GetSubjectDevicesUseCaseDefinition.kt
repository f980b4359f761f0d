/*
 * Creates a GetSubjectDevicesUseCase with two scope-resolved dependencies, and a missing Koin
 * binding for either type makes resolution throw.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetSubjectDevicesUseCase

internal object GetSubjectDevicesUseCaseDefinition : Function2<Scope, ParametersHolder, GetSubjectDevicesUseCase> by ({ scope, _ ->
    GetSubjectDevicesUseCase(scope.get(), scope.get())
})
