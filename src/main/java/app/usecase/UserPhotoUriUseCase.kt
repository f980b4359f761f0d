/*
 * Takes no input and returns the Uri result of the user repository's createFeedbackFile call
 * unchanged, whether it succeeds or fails.
 */
package app.usecase

import android.net.Uri
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository

class UserPhotoUriUseCase(private val userRepository: UserRepository): BaseOutputUseCase<cz.talsator.monitoring.device.Result<Uri, Exception>>() {

    override suspend fun execute(): cz.talsator.monitoring.device.Result<Uri, Exception> {
        return userRepository.createFeedbackFile()
    }
}
