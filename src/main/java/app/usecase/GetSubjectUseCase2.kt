/*
 * Returns the subject repository's getActualSubject result unchanged, so a Failure reaches the
 * caller as is; this use case takes no input.
 */
package app.usecase

import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.Subject

class GetSubjectUseCase2(
    private val subjectRepository: SubjectRepository
) : BaseOutputUseCase<Result<Subject, Exception>>() {

    override suspend fun execute(): Result<Subject, Exception> {
        return subjectRepository.getActualSubject()
    }
}
