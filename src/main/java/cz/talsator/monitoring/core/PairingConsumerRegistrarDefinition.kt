/*
 * Koin factory that builds a PairingConsumerRegistrar from one scope lookup.
 */
package cz.talsator.monitoring.core

import app.usecase.PairingConsumerRegistrar
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PairingConsumerRegistrarDefinition : Function2<Scope, ParametersHolder, PairingConsumerRegistrar> {
    override fun invoke(p1: Scope, p2: ParametersHolder): PairingConsumerRegistrar {
        // The lookup's type is inferred from the constructor parameter, so changing that type
        // changes what is fetched.
        return PairingConsumerRegistrar(
            p1.get(),
        )
    }
}
