/*
 * Calls UserRepository.resetPassword with the given email and returns its Result<Unit, Exception>
 * unchanged, without checking the address first.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

class VerifyEmailUseCase(
        private val userRepository: UserRepository
) : BaseInputOutputUseCase<String, Result<Unit, Exception>>() {

    override suspend fun execute(email: String) = userRepository.resetPassword(email)
}
