/*
 * Koin factory that builds a PairDeviceUseCase from two scope lookups.
 */
package cz.talsator.monitoring.core

import app.usecase.PairDeviceUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PairDeviceUseCaseDefinition : Function2<Scope, ParametersHolder, PairDeviceUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): PairDeviceUseCase {
        // Each untyped get() resolves the type of its constructor parameter, in order.
        return PairDeviceUseCase(
            p1.get(),
            p1.get(),
        )
    }
}
