/*
 * Builds an UploadSubjectMediaUseCase, its single constructor argument fetched from the Koin scope
 * by type.
 */
package cz.talsator.monitoring.core

import app.usecase.UploadSubjectMediaUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val uploadSubjectMediaUseCaseFactory: Scope.(ParametersHolder) -> UploadSubjectMediaUseCase = {
    UploadSubjectMediaUseCase(get())
}
