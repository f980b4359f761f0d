/*
 * Refreshes snapshots in three dependent steps: the group id is needed to list the group's
 * subjects, and only listed subjects that discovery tracks get a snapshot request.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import app.subject.repository.SubjectRepository

/**
 * Fetches fresh snapshots of the group's subjects that discovery sees monitored; a group id or
 * subject list failure is returned.
 */
class PrepareDiscoveryUseCase(
        private val userRepository: UserRepository,
        private val subjectRepository: SubjectRepository,
        private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) : BaseOutputUseCase<Result<Unit, Exception>>() {

    override suspend fun execute(): Result<Unit, Exception> {
        val groupId = when (val result = userRepository.getGroupId()) {
            is Failure -> return result
            is Success -> result.value
        }
        return when (val result = subjectRepository.getSubjects(groupId, false)) {
            is Failure -> result
            is Success -> {
                // Subjects for which hasSubject is false are skipped, and snapshot results are not
                // checked. For example, with three subjects of which two are tracked, two
                // getSnapshot calls run one after another and then Success(Unit) is returned.
                result.value.filter { deviceDiscoveryRepository.hasSubject(it.id) }
                    .forEach { subjectRepository.getSnapshot(it.id, true) }
                Success(Unit)
            }
        }
    }
}
