/*
 * Koin definition that builds an UpdateUserUseCase2 around the scope's UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.UpdateUserUseCase2

internal class UpdateUserUseCase2Definition : Function2<Scope, ParametersHolder, UpdateUserUseCase2> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): UpdateUserUseCase2 {
		// The null qualifier and null parameters make this the default UserRepository lookup, the
		// same one the typed definitions make.
		return UpdateUserUseCase2(scope.get(
			UserRepository::class,
			null,
			null));
	}
}
