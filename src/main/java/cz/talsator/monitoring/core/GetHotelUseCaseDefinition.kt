/*
 * Koin definition building GetHotelUseCase over the scope's UserRepository, resolved by the
 * reified type argument with no qualifier.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.GetHotelUseCase

internal object GetHotelUseCaseDefinition : (Scope, ParametersHolder) -> GetHotelUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetHotelUseCase {
        return GetHotelUseCase(
            scope.get<UserRepository>()
        )
    }
}
