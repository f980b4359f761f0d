/*
 * Saves the given Subject as the actual subject via saveActualSubject; execute's return type is
 * inferred from that call and must match Result<Unit, Exception>.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.Subject

class UpdateSubjectUseCase(
        private val subjectRepository: SubjectRepository
) : BaseInputOutputUseCase<Subject, Result<Unit,Exception>>(){
    override suspend fun execute(subject: Subject) = subjectRepository.saveActualSubject(subject)
}
