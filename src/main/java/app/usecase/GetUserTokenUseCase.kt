/*
 * Returns the group id from the user repository as the user token, passing its Result, success or
 * failure, through unchanged.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

class GetUserTokenUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Result<String, Exception>>() {

    override suspend fun execute(): Result<String, Exception> {
        return userRepository.getGroupId()
    }
}
