/*
 * Sends the single String input through userRepository.sendHotelEmail and returns that call's
 * Result as is, without checking the string first.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

class RegisterTokenUseCase(private val userRepository: UserRepository): BaseInputOutputUseCase<String, Result<Unit, Exception>>() {

    override suspend fun execute(input: String): Result<Unit, Exception> {
        return userRepository.sendHotelEmail(input)
    }
}
