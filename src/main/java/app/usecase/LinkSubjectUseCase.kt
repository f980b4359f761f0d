package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Subject

/**
 * Creates a subject on behalf of the signed-in user.
 */
class LinkSubjectUseCase(
    private val userRepository: UserRepository,
    private val subjectRepository: SubjectRepository
) : BaseInputOutputUseCase<Subject, Result<Subject, Exception>>() {

    override suspend fun execute(subject: Subject): Result<Subject, Exception> {
        // The user token is fetched first; if that fails, its failure is returned and createSubject
        // is never called.
        return when (val result = userRepository.getGroupId()) {
            is Success -> subjectRepository.createSubject(result.value, subject)
            is Failure -> result
        }
    }
}
