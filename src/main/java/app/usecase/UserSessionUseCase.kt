package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

/**
 * Has no input and a Unit output, and shows no body here.
 */
class UserSessionUseCase(
    private val userRepository: UserRepository,
) : BaseOutputUseCase<Unit>()
