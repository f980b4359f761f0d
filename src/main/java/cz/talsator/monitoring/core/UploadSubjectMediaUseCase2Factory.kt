/*
 * Creates an UploadSubjectMediaUseCase2, passing one dependency that Koin resolves by type from
 * the scope.
 */
package cz.talsator.monitoring.core

import app.usecase.UploadSubjectMediaUseCase2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val uploadSubjectMediaUseCase2Factory: Scope.(ParametersHolder) -> UploadSubjectMediaUseCase2 = {
    UploadSubjectMediaUseCase2(get())
}
