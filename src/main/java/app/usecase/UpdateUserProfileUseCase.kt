package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.Feedback
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

/**
 * Sends the given Feedback through the user repository's sendUserFeedback and returns its Result
 * unchanged, so a failed send reaches the caller as a Failure carrying the Exception.
 */
class UpdateUserProfileUseCase(
    private val userRepository: UserRepository,
) : BaseInputOutputUseCase<Feedback, Result<Unit, Exception>>() {

    override suspend fun execute(feedback: Feedback): Result<Unit, Exception> =
        userRepository.sendUserFeedback(feedback)

}
