/*
 * Koin factory that builds a ResetDeviceUseCase from two scope lookups.
 */
package cz.talsator.monitoring.core

import app.usecase.ResetDeviceUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ResetDeviceUseCaseDefinition : Function2<Scope, ParametersHolder, ResetDeviceUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ResetDeviceUseCase {
        // The two untyped gets take their types from the constructor, first parameter then second.
        return ResetDeviceUseCase(
            p1.get(),
            p1.get(),
        )
    }
}
