/*
 * Edits a subject within the user's group. The group id is looked up first, and if that fails its
 * Failure is returned without calling the subject repository. Otherwise the input subject and the
 * group id go to editSubject.
 */
package app.usecase

import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Subject

class UpdateSubjectUseCase2(
    private val userRepository: UserRepository,
    private val subjectRepository: SubjectRepository
) :
    BaseInputOutputUseCase<Subject, Result<Subject, Exception>>() {

    override suspend fun execute(input: Subject): Result<Subject, Exception> {
        val userGroupId = when (val groupIdResult = userRepository.getGroupId()) {
            is Success -> groupIdResult.value
            is Failure -> return groupIdResult
        }
        val updateSubjectResult = subjectRepository.editSubject(userGroupId, input)
        // Both branches return the result unchanged, so a Success carries the subject the
        // repository returned.
        return when (updateSubjectResult) {
            is Success -> updateSubjectResult
            is Failure -> updateSubjectResult
        }
    }
}
