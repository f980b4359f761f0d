package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

/**
 * Loads the user of the current session into the repository; nothing is reported back.
 */
class UserSessionUseCase(
    private val userRepository: UserRepository,
) : BaseOutputUseCase<Unit>() {
    override suspend fun execute() {
        userRepository.loadCurrentUser()
    }
}
