/*
 * Sends the given user to the user repository for update and returns its Result, which carries the
 * User the repository gives back.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.network.models.User

class UpdateUserUseCase(
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<User, Result<User, Exception>>() {

    override suspend fun execute(user: User): Result<User, Exception> {
        return userRepository.updateUser(user)
    }
}
