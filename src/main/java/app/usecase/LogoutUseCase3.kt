/*
 * A logout step made of one call, userRepository.enableRecurrence(); nothing is reported back,
 * since the output is Unit.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class LogoutUseCase3(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Unit>() {

    override suspend fun execute() {
        userRepository.enableRecurrence()
    }
}
