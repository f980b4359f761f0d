/*
 * Clears the monitoring data held by the user repository; no result or failure is passed back to
 * the caller.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class ClearSessionUseCase(
    private val userRepository: UserRepository,
) : BaseOutputUseCase<Unit>() {

    override suspend fun execute() {
        userRepository.clearMonitoringData()
    }

}
