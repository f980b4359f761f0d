/*
 * Creates a GetSubjectUseCase2 from a single dependency that Koin resolves in the calling scope.
 */
package cz.talsator.monitoring.core

import app.usecase.GetSubjectUseCase2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val getSubjectUseCase2Factory: Scope.(ParametersHolder) -> GetSubjectUseCase2 = {
    GetSubjectUseCase2(get())
}
