/*
 * Koin definition that builds a SetAutoSyncUseCase around the scope's UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.SetAutoSyncUseCase

internal class SetAutoSyncUseCaseDefinition : Function2<Scope, ParametersHolder, SetAutoSyncUseCase> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): SetAutoSyncUseCase {
		// The null qualifier selects the unqualified UserRepository definition, and the null third
		// argument passes no parameters.
		return SetAutoSyncUseCase(scope.get(
			UserRepository::class,
			null,
			null));
	}
}
