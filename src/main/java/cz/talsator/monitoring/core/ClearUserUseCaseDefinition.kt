/*
 * Builds ClearUserUseCase over the scope's unqualified UserRepository, the same binding
 * ClearSessionUseCaseDefinition resolves.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.ClearUserUseCase

internal class ClearUserUseCaseDefinition : Function2<Scope, ParametersHolder, ClearUserUseCase> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): ClearUserUseCase {
		return ClearUserUseCase(scope.get(
			UserRepository::class,
			null,
			null));
	}
}
