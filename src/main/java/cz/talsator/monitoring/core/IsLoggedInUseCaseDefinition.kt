/*
 * Builds IsLoggedInUseCase from the unqualified UserRepository binding, using the explicit KClass
 * form of get; Koin fails at this call if no UserRepository is registered.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.IsLoggedInUseCase

internal class IsLoggedInUseCaseDefinition : Function2<Scope, ParametersHolder, IsLoggedInUseCase> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): IsLoggedInUseCase {
		return IsLoggedInUseCase(scope.get(
			UserRepository::class,
			null,
			null));
	}
}
