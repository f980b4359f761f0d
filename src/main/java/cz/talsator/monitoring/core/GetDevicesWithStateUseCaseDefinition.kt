/*
 * Builds a GetDevicesWithStateUseCase from three scope lookups, and unlike the app.usecase classes
 * it comes from this module's core.domain package.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.domain.GetDevicesWithStateUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetDevicesWithStateUseCaseDefinition : Function2<Scope, ParametersHolder, GetDevicesWithStateUseCase> by ({ scope, _ ->
    GetDevicesWithStateUseCase(scope.get(), scope.get(), scope.get())
})
