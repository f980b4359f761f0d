/*
 * Returns the Boolean from userRepository.isSyncPending() directly, adding no logic and taking no
 * input.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class IsLoggedInUseCase2(private val userRepository: UserRepository) :
    BaseOutputUseCase<Boolean>() {

    override suspend fun execute(): Boolean {
        return this.userRepository.isSyncPending()
    }
}
