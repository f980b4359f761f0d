/*
 * Builds a SyncSubjectUseCase, resolving its one constructor argument from the Koin scope by type.
 */
package cz.talsator.monitoring.core

import app.usecase.SyncSubjectUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val syncSubjectUseCaseFactory: Scope.(ParametersHolder) -> SyncSubjectUseCase = {
    SyncSubjectUseCase(get())
}
