/*
 * Forwards its Boolean input to UserRepository.checkUserAccountExpired and returns that call's
 * Result unchanged, doing no work of its own.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

class SetUserFlagUseCase(
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<Boolean, Result<Boolean, Exception>>() {
    override suspend fun execute(input: Boolean): Result<Boolean, Exception> = userRepository.checkUserAccountExpired(input)
}
