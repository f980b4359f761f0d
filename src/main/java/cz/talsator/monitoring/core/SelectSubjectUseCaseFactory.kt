/*
 * Builds a SelectSubjectUseCase from one dependency that Koin resolves by type from the scope.
 */
package cz.talsator.monitoring.core

import app.usecase.SelectSubjectUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val selectSubjectUseCaseFactory: Scope.(ParametersHolder) -> SelectSubjectUseCase = {
    SelectSubjectUseCase(get())
}
