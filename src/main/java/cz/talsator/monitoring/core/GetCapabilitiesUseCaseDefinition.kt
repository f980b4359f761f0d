/*
 * Builds a GetCapabilitiesUseCase from a single dependency that Koin resolves by the constructor
 * parameter's type, and ignores any injection parameters.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetCapabilitiesUseCase

internal object GetCapabilitiesUseCaseDefinition : Function2<Scope, ParametersHolder, GetCapabilitiesUseCase> by ({ scope, _ ->
    GetCapabilitiesUseCase(scope.get())
})
