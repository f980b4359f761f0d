/*
 * Builds GetCapabilitiesUseCase2 from two scope lookups, and each argument's type is inferred from
 * the matching constructor parameter.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetCapabilitiesUseCase2

internal object GetCapabilitiesUseCase2Definition : Function2<Scope, ParametersHolder, GetCapabilitiesUseCase2> by ({ scope, _ ->
    GetCapabilitiesUseCase2(scope.get(), scope.get())
})
