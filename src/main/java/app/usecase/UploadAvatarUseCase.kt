package app.usecase

import android.net.Uri
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

/**
 * Deletes the feedback file at the given Uri through the user repository and passes that call's
 * Result back as is, so a failure arrives as a Failure.
 */
class UploadAvatarUseCase(
    private val userRepository: UserRepository,
) : BaseInputOutputUseCase<Uri, Result<Unit, Exception>>() {

    override suspend fun execute(uri: Uri): Result<Unit, Exception> =
        userRepository.deleteFeedbackFile(uri)

}
