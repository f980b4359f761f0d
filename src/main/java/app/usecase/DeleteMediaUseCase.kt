/*
 * Deletes the subject photo at the given Uri through the subject repository and passes that call's
 * Result back unchanged, so a failed deletion arrives as a Failure.
 */
package app.usecase

import android.net.Uri
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.device.Result
import app.subject.repository.SubjectRepository

class DeleteMediaUseCase(
    private val subjectRepository: SubjectRepository,
) : BaseInputOutputUseCase<Uri, Result<Unit, Exception>>() {

    override suspend fun execute(uri: Uri): Result<Unit, Exception> =
        subjectRepository.deleteSubjectPhoto(uri)

}
