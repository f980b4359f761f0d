package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

/**
 * Clears the questionnaire count in the user repository; no result or failure is returned to the
 * caller.
 */
class SyncUserUseCase(
    private val userRepository: UserRepository,
) : BaseOutputUseCase<Unit>() {

    override suspend fun execute() {
        userRepository.clearQuestionnaireCount()
    }

}
