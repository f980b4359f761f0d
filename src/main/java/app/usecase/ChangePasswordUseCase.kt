/*
 * Changes the user's password by handing the old and new values to the user repository and
 * returning its Result unchanged.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

class ChangePasswordUseCase(
    private val userRepository: UserRepository
) : BaseInputOutputUseCase<ChangePasswordUseCase.Input, Result<Unit, Exception>>() {

    override suspend fun execute(input: Input): Result<Unit, Exception> {
        // Nothing is checked here, so empty or equal passwords reach the repository exactly as
        // given.
        return userRepository.changePassword(input.oldPassword, input.newPassword)
    }

    data class Input(val oldPassword: String, val newPassword: String)
}
