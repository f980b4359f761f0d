package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.network.models.SubjectMediaFile
import app.subject.repository.SubjectRepository

/**
 * Saves the given SubjectMediaFile as a subject photo through the subject repository and returns
 * that Result unchanged, so a failure arrives as a Failure with its Exception.
 */
class UploadSubjectMediaUseCase2(
    private val subjectRepository: SubjectRepository,
) : BaseInputOutputUseCase<SubjectMediaFile, Result<Unit, Exception>>() {

    override suspend fun execute(file: SubjectMediaFile): Result<Unit, Exception> =
        subjectRepository.saveSubjectPhoto(file)

}
