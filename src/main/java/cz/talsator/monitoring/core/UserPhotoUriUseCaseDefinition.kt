/*
 * Koin factory that builds a UserPhotoUriUseCase from one scope lookup.
 */
package cz.talsator.monitoring.core

import app.usecase.UserPhotoUriUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserPhotoUriUseCaseDefinition : Function2<Scope, ParametersHolder, UserPhotoUriUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): UserPhotoUriUseCase {
        // Changing the constructor's parameter type changes which definition this untyped get()
        // resolves.
        return UserPhotoUriUseCase(
            p1.get(),
        )
    }
}
