package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.network.models.Hotel

/**
 * Returns the hotel of the user's hotel premium as the repository reports it.
 */
class GetHotelUseCase(
    private val userRepository: UserRepository
) : BaseOutputUseCase<Result<Hotel, Exception>>() {
    override suspend fun execute(): Result<Hotel, Exception> = userRepository.getHotel()
}
