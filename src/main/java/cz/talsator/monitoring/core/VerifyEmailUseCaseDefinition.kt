package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.VerifyEmailUseCase

/**
 * Stateless object; each invocation returns a new use case and throws when UserRepository has no
 * binding.
 */
internal object VerifyEmailUseCaseDefinition :
    (Scope, ParametersHolder) -> VerifyEmailUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VerifyEmailUseCase {
        // Needs only UserRepository; parameters are unused, so callers passing values through Koin
        // get them silently dropped.
        return VerifyEmailUseCase(
            scope.get<UserRepository>()
        )
    }
}
