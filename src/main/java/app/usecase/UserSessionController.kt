/*
 * Plain class, not a use case: logOut calls updateRateTimestamp and clearUserData calls
 * clearStoredState.
 */
package app.usecase

import cz.talsator.monitoring.core.repositories.user.UserRepository

class UserSessionController(
	private val userRepository: UserRepository
) {

	 fun logOut() {
		 userRepository.updateRateTimestamp()
	 }

	 fun clearUserData() {
		 userRepository.clearStoredState()
	 }
}
