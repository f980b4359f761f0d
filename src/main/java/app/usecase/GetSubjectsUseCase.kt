/*
 * Lists the subjects of the current user's group. It first asks the user repository for the group
 * id, and only when that succeeds passes it to the subject repository, whose result is returned as
 * is.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Subject
import app.subject.repository.SubjectRepository

class GetSubjectsUseCase(
    private val userRepository: UserRepository, private val subjectRepository: SubjectRepository
) : BaseOutputUseCase<Result<List<Subject>, Exception>>() {

    override suspend fun execute(): Result<List<Subject>, Exception> {
        // A failed group-id lookup is returned unchanged, and getSubjects is never called.
        when (val tokenResult = userRepository.getGroupId()) {
            is Success -> {
                return subjectRepository.getSubjects(tokenResult.value)
            }
            is Failure -> {
                return tokenResult
            }
        }
    }
}
