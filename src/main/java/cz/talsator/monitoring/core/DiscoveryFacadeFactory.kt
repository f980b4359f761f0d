/*
 * Creates a DiscoveryFacadeImpl typed as DiscoveryFacade, resolving its four constructor arguments
 * from the Koin scope.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import discovery.DiscoveryFacade
import discovery.DiscoveryFacadeImpl

internal val discoveryFacadeFactory: Scope.(ParametersHolder) -> DiscoveryFacade = {
    DiscoveryFacadeImpl(get(), get(), get(), get())
}
