/*
 * Removes the questionnaire recurrence through UserRepository; execute returns Unit, so callers
 * get no success or failure value.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class UpdateUserUseCase2(
        private val userRepository: UserRepository
): BaseOutputUseCase<Unit>() {
    override suspend fun execute() {
        userRepository.removeQuestionnaireRecurrence()
    }
}
