/*
 * Answers with the user repository's questionnaire alert check and returns its Boolean Result or
 * failure as is, with no further logic.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

class IsLoggedInUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Result<Boolean, Exception>>() {

    override suspend fun execute(): Result<Boolean, Exception> {
        return userRepository.checkQuestionnaireAlert()
    }
}
