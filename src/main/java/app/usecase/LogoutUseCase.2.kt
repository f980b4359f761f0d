/*
 * Only calls the user repository's setMonitoringFlag and returns Unit, so no success or failure
 * value reaches the caller.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class LogoutUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Unit>() {

    override suspend fun execute() {
        userRepository.setMonitoringFlag()
    }
}
