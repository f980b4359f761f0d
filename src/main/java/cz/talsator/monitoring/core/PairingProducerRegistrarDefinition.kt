/*
 * Koin factory that builds a PairingProducerRegistrar around the scope's AppContext.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.messenger.repositories.pairing.AppContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.PairingProducerRegistrar

internal object PairingProducerRegistrarDefinition :
    (Scope, ParametersHolder) -> PairingProducerRegistrar {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PairingProducerRegistrar {
        // Each call builds a new registrar, and the AppContext it wraps is whatever the scope
        // yields for that type.
        return PairingProducerRegistrar(scope.get<AppContext>())
    }
}
