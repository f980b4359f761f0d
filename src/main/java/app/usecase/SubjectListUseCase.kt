/*
 * Builds subject list data by resolving the current user's group, listing its subjects and adding
 * a discovery flag and a snapshot to each one. A Failure from getGroupId or getSubjects is
 * returned unchanged and ends the work. Otherwise each subject maps to one SubjectWithState, in
 * the same order.
 */
package app.usecase

import app.subject.repository.SubjectRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.SubjectWithState
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success

/**
 * Lists the group's subjects with their snapshots (fetched online when the input is true) and
 * whether discovery sees each one monitored.
 */
class SubjectListUseCase(
    private val userRepository: UserRepository,
    private val subjectRepository: SubjectRepository,
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) : BaseInputOutputUseCase<
        Boolean,
        Result<List<SubjectWithState>, Exception>
        >() {

    /**
     * hasSubject and getSnapshot run one after another for every subject inside map, so a list of
     * 5 subjects makes 5 calls of each before returning. The input only changes the snapshot
     * lookup.
     */
    override suspend fun execute(input: Boolean): Result<List<SubjectWithState>, Exception> {
        val groupId = when (val result = userRepository.getGroupId()) {
            is Failure -> return result
            is Success -> result.value
        }
        // The second argument is fixed to false, whatever the input flag is.
        return when (val result = subjectRepository.getSubjects(groupId, false)) {
            is Failure -> result
            is Success -> Success(result.value.map { subject ->
                SubjectWithState(
                    id = subject.id,
                    name = subject.name,
                    avatarType = subject.avatarType,
                    active = deviceDiscoveryRepository.hasSubject(subject.id),
                    snapshotUrl = subjectRepository.getSnapshot(subject.id, input)
                )
            })
        }
    }
}
