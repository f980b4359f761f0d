/*
 * Koin definition for IsDeviceLinkedUseCase with one dependency, resolved by get() from its
 * declared type.
 */
package cz.talsator.monitoring.core

import app.usecase.IsDeviceLinkedUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsDeviceLinkedUseCaseDefinition : Function2<Scope, ParametersHolder, IsDeviceLinkedUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): IsDeviceLinkedUseCase {
        return IsDeviceLinkedUseCase(
            p1.get(),
        )
    }
}
