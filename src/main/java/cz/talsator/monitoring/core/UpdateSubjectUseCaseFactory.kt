/*
 * Builds an UpdateSubjectUseCase from one dependency resolved by type in the Koin scope.
 */
package cz.talsator.monitoring.core

import app.usecase.UpdateSubjectUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val updateSubjectUseCaseFactory: Scope.(ParametersHolder) -> UpdateSubjectUseCase = {
    UpdateSubjectUseCase(get())
}
