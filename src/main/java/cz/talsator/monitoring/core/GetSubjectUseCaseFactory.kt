/*
 * Builds a GetSubjectUseCase, its one dependency resolved by Koin from the calling scope.
 */
package cz.talsator.monitoring.core

import app.usecase.GetSubjectUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val getSubjectUseCaseFactory: Scope.(ParametersHolder) -> GetSubjectUseCase = {
    GetSubjectUseCase(get())
}
