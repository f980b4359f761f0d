/*
 * Creates a GetSubjectsUseCase from two dependencies resolved from the Koin scope, and leaves the
 * ParametersHolder argument unused.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetSubjectsUseCase

internal object GetSubjectsUseCaseDefinition : Function2<Scope, ParametersHolder, GetSubjectsUseCase> by ({ scope, _ ->
    GetSubjectsUseCase(scope.get(), scope.get())
})
