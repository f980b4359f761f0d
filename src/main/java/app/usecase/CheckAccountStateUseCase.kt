/*
 * Answers whether the user's account is premium by fetching the account state from UserRepository
 * and mapping it to a Boolean.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success

class CheckAccountStateUseCase(
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<Boolean, Result<Boolean, Exception>>() {
    override suspend fun execute(flag: Boolean): Result<Boolean, Exception> {
        // The flag goes unchanged to getUserAccountState; a Failure is returned as is, keeping the
        // repository's exception.
        return when(val result = userRepository.getUserAccountState(flag)) {
            is Success -> Success(result.value.isPremium())
            is Failure -> result
        }
    }
}
