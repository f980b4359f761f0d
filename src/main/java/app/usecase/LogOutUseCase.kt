/*
 * Its only action is calling UserRepository.setSaleScreenShown; it returns Unit and reports
 * nothing back.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class LogOutUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Unit>() {
    override suspend fun execute() {
        userRepository.setSaleScreenShown()
    }
}
