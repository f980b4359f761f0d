/*
 * Returns the image URL that SubjectRepository gives for the subject id, as a plain String rather
 * than a Result.
 */
package app.usecase

import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase

class GetSubjectUseCase(
    private val subjectRepository: SubjectRepository
) : BaseInputOutputUseCase<String, String>() {
    override suspend fun execute(subjectId: String): String = subjectRepository.getImageUrl(subjectId)
}
