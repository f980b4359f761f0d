/*
 * Fetches a SubjectAuth from SubjectRepository.getSubjectAuth and returns it unwrapped, with no
 * Result around it.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.network.models.SubjectAuth

class FetchSubjectAuthUseCase(
    private val subjectRepository: SubjectRepository
) : BaseOutputUseCase<SubjectAuth>() {

    override suspend fun execute(): SubjectAuth {
        return subjectRepository.getSubjectAuth()
    }
}
