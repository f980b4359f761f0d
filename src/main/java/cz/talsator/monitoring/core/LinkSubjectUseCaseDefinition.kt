/*
 * Builds a LinkSubjectUseCase from two dependencies resolved from the Koin scope by their
 * constructor parameter types.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.LinkSubjectUseCase

internal object LinkSubjectUseCaseDefinition : Function2<Scope, ParametersHolder, LinkSubjectUseCase> by ({ scope, _ ->
    LinkSubjectUseCase(scope.get(), scope.get())
})
