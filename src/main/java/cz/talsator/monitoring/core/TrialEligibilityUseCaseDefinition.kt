/*
 * Koin factory that builds a TrialEligibilityUseCase from the scope's DeviceRepository and
 * UserRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.user.UserRepository
import app.device.repository.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.TrialEligibilityUseCase

internal object TrialEligibilityUseCaseDefinition : (Scope, ParametersHolder) -> TrialEligibilityUseCase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TrialEligibilityUseCase {
        // The same pair, in the same order, also feeds LoginUseCase and RegisterUserUseCase in
        // their definitions.
        return TrialEligibilityUseCase(
            scope.get<DeviceRepository>(),
            scope.get<UserRepository>()
        )
    }
}
