/*
 * Koin definition for GetUserTokenUseCase; get() infers the one dependency's type from the
 * constructor.
 */
package cz.talsator.monitoring.core

import app.usecase.GetUserTokenUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetUserTokenUseCaseDefinition : Function2<Scope, ParametersHolder, GetUserTokenUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): GetUserTokenUseCase {
        return GetUserTokenUseCase(
            p1.get(),
        )
    }
}
