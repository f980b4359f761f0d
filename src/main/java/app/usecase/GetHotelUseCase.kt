package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.network.models.Hotel

/**
 * Has no body here, so it supplies no execute of its own.
 */
class GetHotelUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Result<Hotel, Exception>>()
