package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

/**
 * **LogoutUseCase2.kt** - use case used to logout user from the app
 */
class LogoutUseCase2(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Unit>() {

    /**
     * Delegates entirely to the repository; no local state is cleared here.
     */
    override suspend fun execute() = userRepository.setFeatureDisabled()
}
