package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

/**
 * **SetAutoSyncUseCase.kt** - use case used to set auto sync flag of the user
 */
class SetAutoSyncUseCase(
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<Boolean, Unit>() {

    /**
     * Passes the flag straight to the repository; the use case adds no checks and returns whatever
     * the repository returns.
     */
    override suspend fun execute(enabled: Boolean) = userRepository.setTrialFlag(enabled)
}
