/*
 * Koin definition for CheckAccountStateUseCase; its single argument is resolved by the type that
 * constructor parameter declares.
 */
package cz.talsator.monitoring.core

import app.usecase.CheckAccountStateUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CheckAccountStateUseCaseDefinition : Function2<Scope, ParametersHolder, CheckAccountStateUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CheckAccountStateUseCase {
        return CheckAccountStateUseCase(
            p1.get(),
        )
    }
}
