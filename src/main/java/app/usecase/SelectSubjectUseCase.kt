package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.device.Result
import app.subject.repository.SubjectRepository

/**
 * Deletes the subject with the given id through the subject repository and returns that Result as
 * is, so a failure arrives as a Failure.
 */
class SelectSubjectUseCase(
    private val subjectRepository: SubjectRepository,
) : BaseInputOutputUseCase<String, Result<Unit, Exception>>() {

    override suspend fun execute(subjectId: String): Result<Unit, Exception> =
        subjectRepository.deleteSubject(subjectId)

}
