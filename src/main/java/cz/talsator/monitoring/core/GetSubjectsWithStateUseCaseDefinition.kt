/*
 * Builds a GetSubjectsWithStateUseCase from three scope lookups, each typed by the matching
 * constructor parameter, and ignores any injection parameters passed in.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetSubjectsWithStateUseCase

internal object GetSubjectsWithStateUseCaseDefinition : Function2<Scope, ParametersHolder, GetSubjectsWithStateUseCase> by ({ scope, _ ->
    GetSubjectsWithStateUseCase(scope.get(), scope.get(), scope.get())
})
