/*
 * Koin factory that builds an UploadAvatarUseCase from one scope lookup.
 */
package cz.talsator.monitoring.core

import app.usecase.UploadAvatarUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UploadAvatarUseCaseDefinition : Function2<Scope, ParametersHolder, UploadAvatarUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): UploadAvatarUseCase {
        // The lookup's type is inferred from the constructor parameter.
        return UploadAvatarUseCase(
            p1.get(),
        )
    }
}
