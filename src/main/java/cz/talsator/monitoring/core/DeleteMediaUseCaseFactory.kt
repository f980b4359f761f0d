/*
 * Creates a DeleteMediaUseCase, resolving its one constructor dependency by type from the Koin
 * scope.
 */
package cz.talsator.monitoring.core

import app.usecase.DeleteMediaUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val deleteMediaUseCaseFactory: Scope.(ParametersHolder) -> DeleteMediaUseCase = {
    DeleteMediaUseCase(get())
}
