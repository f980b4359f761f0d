/*
 * Returns the snapshot string for the subject id given as input, always calling getSnapshot with
 * its flag set to true.
 */
package app.usecase

import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase

class SubjectQueryUseCase(
    private val subjectRepository: SubjectRepository
) : BaseInputOutputUseCase<String, String>() {
    override suspend fun execute(input: String): String {
        return subjectRepository.getSnapshot(input, true)
    }
}
