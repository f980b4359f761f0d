/*
 * Creates a PrepareDiscoveryUseCase, resolving each of its three constructor arguments by type
 * from the Koin scope.
 */
package cz.talsator.monitoring.core

import app.usecase.PrepareDiscoveryUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val prepareDiscoveryUseCaseFactory: Scope.(ParametersHolder) -> PrepareDiscoveryUseCase = {
    PrepareDiscoveryUseCase(get(), get(), get())
}
