/*
 * Koin factory that builds a ParseHotelUseCase from two scope lookups.
 */
package cz.talsator.monitoring.core

import app.usecase.ParseHotelUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ParseHotelUseCaseDefinition : Function2<Scope, ParametersHolder, ParseHotelUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ParseHotelUseCase {
        // Both get() calls infer their types from the constructor parameters, left to right.
        return ParseHotelUseCase(
            p1.get(),
            p1.get(),
        )
    }
}
