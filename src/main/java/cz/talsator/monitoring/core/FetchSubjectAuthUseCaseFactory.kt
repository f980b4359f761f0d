/*
 * Builds a FetchSubjectAuthUseCase, taking its one constructor argument from the Koin scope by
 * type.
 */
package cz.talsator.monitoring.core

import app.usecase.FetchSubjectAuthUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val fetchSubjectAuthUseCaseFactory: Scope.(ParametersHolder) -> FetchSubjectAuthUseCase = {
    FetchSubjectAuthUseCase(get())
}
