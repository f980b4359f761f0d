/*
 * Creates an UpdateSubjectUseCase2, resolving both of its constructor arguments by type from the
 * Koin scope.
 */
package cz.talsator.monitoring.core

import app.usecase.UpdateSubjectUseCase2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val updateSubjectUseCase2Factory: Scope.(ParametersHolder) -> UpdateSubjectUseCase2 = {
    UpdateSubjectUseCase2(get(), get())
}
