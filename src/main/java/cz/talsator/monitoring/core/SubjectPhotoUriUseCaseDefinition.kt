/*
 * Creates a SubjectPhotoUriUseCase with one dependency resolved from the Koin scope by its
 * parameter type.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.SubjectPhotoUriUseCase

internal object SubjectPhotoUriUseCaseDefinition : Function2<Scope, ParametersHolder, SubjectPhotoUriUseCase> by ({ scope, _ ->
    SubjectPhotoUriUseCase(scope.get())
})
