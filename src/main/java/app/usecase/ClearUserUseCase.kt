/*
 * Delegates to the user repository's disableQuestionnaire and returns its Unit result, taking no
 * input.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class ClearUserUseCase(private val userRepository: UserRepository) :
    BaseOutputUseCase<Unit>() {

    override suspend fun execute() {
        return userRepository.disableQuestionnaire()
    }
}
