/*
 * Koin definition that builds a SyncUserUseCase around the scope's UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.SyncUserUseCase

internal class SyncUserUseCaseDefinition : Function2<Scope, ParametersHolder, SyncUserUseCase> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): SyncUserUseCase {
		// This three-argument get names the class directly, and its null qualifier and null
		// parameters pick the default definition.
		return SyncUserUseCase(scope.get(
			UserRepository::class,
			null,
			null));
	}
}
