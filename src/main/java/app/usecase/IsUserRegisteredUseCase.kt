/*
 * Reports the Boolean from userRepository.isTrialStarted() unchanged, taking no input and adding
 * no checks of its own.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class IsUserRegisteredUseCase(private val userRepository: UserRepository) :
    BaseOutputUseCase<Boolean>() {

    override suspend fun execute(): Boolean {
        return userRepository.isTrialStarted()
    }
}
