/*
 * Builds ClearSessionUseCase from the UserRepository resolved with no qualifier; Koin fails here
 * if none is bound.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.ClearSessionUseCase

internal class ClearSessionUseCaseDefinition : Function2<Scope, ParametersHolder, ClearSessionUseCase> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): ClearSessionUseCase {
		return ClearSessionUseCase(scope.get(
			UserRepository::class,
			null,
			null));
	}
}
