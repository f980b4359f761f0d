/*
 * Returns the trial time as a Long straight from UserRepository.getTrialTime, with no conversion
 * or Result wrapper.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class GetUserLongValueUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Long>() {
    override suspend fun execute(): Long = userRepository.getTrialTime()
}
