/*
 * Deletes the actual subject through SubjectRepository.deleteActualSubject and returns that call's
 * Result unchanged.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.device.Result

class SyncSubjectUseCase(
    private val subjectRepository: SubjectRepository
):BaseOutputUseCase<Result<Unit,Exception>>(){
    override suspend fun execute()  = subjectRepository.deleteActualSubject()
}
