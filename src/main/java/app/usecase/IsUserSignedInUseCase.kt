package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

/**
 * **IsUserSignedInUseCase.kt** - use case used to determine if user is signed in
 */
class IsUserSignedInUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Result<Boolean, Exception>>() {

    /**
     * Returns the repository result unchanged, so a lookup error reaches callers as Failure rather
     * than as false.
     */
    override suspend fun execute(): Result<Boolean, Exception> {
        return userRepository.shouldShowRatingDialog()
    }
}
