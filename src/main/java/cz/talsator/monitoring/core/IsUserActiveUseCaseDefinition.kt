/*
 * Koin definition for IsUserActiveUseCase; the single constructor argument comes from get(),
 * resolved by its declared type.
 */
package cz.talsator.monitoring.core

import app.usecase.IsUserActiveUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsUserActiveUseCaseDefinition : Function2<Scope, ParametersHolder, IsUserActiveUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): IsUserActiveUseCase {
        return IsUserActiveUseCase(
            p1.get(),
        )
    }
}
