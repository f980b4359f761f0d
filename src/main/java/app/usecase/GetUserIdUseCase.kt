/*
 * Returns the logged-in email from UserRepository.getLoggedEmail unchanged; a null from the
 * repository is returned as null.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class GetUserIdUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<String?>() {

    override suspend fun execute(): String? {
        return userRepository.getLoggedEmail()
    }
}
