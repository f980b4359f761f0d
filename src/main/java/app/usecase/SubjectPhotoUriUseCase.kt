/*
 * Takes no input and returns the Uri result of the subject repository's createSubjectPhoto call
 * untouched, whether it succeeds or fails.
 */
package app.usecase

import android.net.Uri
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import app.subject.repository.SubjectRepository

class SubjectPhotoUriUseCase (private val subjectRepository: SubjectRepository) : BaseOutputUseCase<cz.talsator.monitoring.device.Result<Uri, Exception>>() {
    override suspend fun execute(): cz.talsator.monitoring.device.Result<Uri, Exception> {
        return subjectRepository.createSubjectPhoto()
    }

}
