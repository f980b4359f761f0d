/*
 * Decides whether the current user is registered by loading them from UserRepository and checking
 * the two e-mail flags, passing any Failure through.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success

class IsRegisteredUserUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Result<Boolean, Exception>>() {
    override suspend fun execute(): Result<Boolean, Exception> {
        // The user is loaded with isOnline = true; for example, hasAnonymousEmail false and
        // hasTrialEmail true gives !(false || true), so false.
        return when(val result = userRepository.loadCurrentUser(isOnline = true)) {
            // Registered means neither an anonymous nor a trial e-mail
            is Success -> Success(
                !(result.value.hasAnonymousEmail || result.value.hasTrialEmail)
            )
            is Failure -> result
        }
    }
}
