/*
 * Reads the user's account state from UserRepository, passing the trialUser flag straight through.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.Result

class GetUserAccountStateUseCase(
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<Boolean, Result<UserAccountState, Exception>>() {

    /**
     * The Result from getUserAccountState is returned unchanged, so a failure reaches the caller
     * without being mapped or retried.
     */
    override suspend fun execute(trialUser: Boolean): Result<UserAccountState, Exception> {
        return userRepository.getUserAccountState(trialUser)
    }
}
