/*
 * Hands a SubjectMediaFile to SubjectRepository.saveSubjectPhoto and returns its Result unchanged;
 * the use case adds no checks or mapping of its own.
 */
package app.usecase

import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.network.models.SubjectMediaFile

class UploadSubjectMediaUseCase(
    private val subjectRepository: SubjectRepository
) : BaseInputOutputUseCase<SubjectMediaFile, Result<Unit, Exception>>() {
    override suspend fun execute(input: SubjectMediaFile): Result<Unit, Exception> {
        return subjectRepository.saveSubjectPhoto(input)
    }
}
