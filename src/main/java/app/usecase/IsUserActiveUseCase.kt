/*
 * Returns the result of UserRepository.checkSaleScreenShown unchanged as this use case's Boolean
 * answer, Failure included; no other check is made.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

class IsUserActiveUseCase(
	private val userRepository: UserRepository
) : BaseOutputUseCase<Result<Boolean, Exception>>() {
	override suspend fun execute(): Result<Boolean, Exception> = userRepository.checkSaleScreenShown()
}
