/*
 * Koin definition creating IsUserSignedInUseCase, with its one dependency resolved by get() from
 * the constructor parameter's type.
 */
package cz.talsator.monitoring.core

import app.usecase.IsUserSignedInUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsUserSignedInUseCaseDefinition : Function2<Scope, ParametersHolder, IsUserSignedInUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): IsUserSignedInUseCase {
        return IsUserSignedInUseCase(
            p1.get(),
        )
    }
}
