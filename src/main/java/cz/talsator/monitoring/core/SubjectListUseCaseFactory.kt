/*
 * Builds a SubjectListUseCase, taking all three constructor arguments from the Koin scope by type.
 */
package cz.talsator.monitoring.core

import app.usecase.SubjectListUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val subjectListUseCaseFactory: Scope.(ParametersHolder) -> SubjectListUseCase = {
    SubjectListUseCase(get(), get(), get())
}
