/*
 * Creates a SubjectQueryUseCase, its single dependency supplied by a Koin lookup in the scope.
 */
package cz.talsator.monitoring.core

import app.usecase.SubjectQueryUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val subjectQueryUseCaseFactory: Scope.(ParametersHolder) -> SubjectQueryUseCase = {
    SubjectQueryUseCase(get())
}
