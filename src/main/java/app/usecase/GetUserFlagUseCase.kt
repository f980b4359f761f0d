/*
 * Returns the Boolean from the user repository's isFeatureEnabled as is, with no input and no
 * caching.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class GetUserFlagUseCase(private val userRepository: UserRepository) :
    BaseOutputUseCase<Boolean>() {

    override suspend fun execute(): Boolean {
        return userRepository.isFeatureEnabled()
    }
}
