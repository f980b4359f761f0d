/*
 * Builds the subject list together with a live state. It resolves the group id and loads the
 * subjects for it. Each subject then becomes a SubjectWithState, with an avatar URL when one is
 * needed and an active flag from device discovery. A failure from either lookup is returned
 * unchanged.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.models.SubjectWithState
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.AvatarType
import app.subject.repository.SubjectRepository

class GetSubjectsWithStateUseCase(
    private val userRepository: UserRepository,
    private val subjectRepository: SubjectRepository,
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) : BaseOutputUseCase<cz.talsator.monitoring.device.Result<List<SubjectWithState>, Exception>>() {


    override suspend fun execute(): cz.talsator.monitoring.device.Result<List<SubjectWithState>, Exception> {
        val token = when (val result = userRepository.getGroupId()) {
            is Failure -> return result
            is Success -> result.value
        }

        // Each subject costs one hasSubject call, plus one getImageUrl call if its avatar is
        // customizable. For three subjects with one customizable avatar, that is three discovery
        // checks and one URL lookup.
        return when (val result = subjectRepository.getSubjects(token)) {
            is Success -> cz.talsator.monitoring.device.Success(result.value.map { subject ->
                SubjectWithState(
                    id = subject.id,
                    subject.name,
                    subject.avatarType,
                    active = false,
                    customAvatarUrl = if (subject.avatarType == AvatarType.CUSTOMIZABLE) {
                        // Only customizable avatars get a URL; every other subject keeps null.
                        subjectRepository.getImageUrl(subject.id)
                    } else null
                )
            }.map { subjectWithState ->
                subjectWithState.apply {
                    // The first map leaves active as false, and apply then overwrites it on the
                    // same object, so the returned list holds those objects with the discovery
                    // result.
                    active = deviceDiscoveryRepository.hasSubject(subjectWithState.id)
                }
            })
            is Failure -> result
        }
    }
}
