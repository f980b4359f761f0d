/*
 * Starts device discovery monitoring in the SLAVE role for the subject currently stored in
 * SubjectRepository, or returns a Failure when no subject id is available.
 */
package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.getOrNull
import cz.talsator.monitoring.device.models.DeviceRole
import app.subject.repository.SubjectRepository

class SubjectDeviceDiscoveryUseCase(
    private val subjectRepository: SubjectRepository,
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) : BaseInputOutputUseCase<Any, Result<Unit, Exception>>() {
    /**
     * The input is ignored. An empty id from currentSubject becomes null through takeIf, so a
     * missing subject and a failed lookup both end as Failure with a bare Exception.
     */
    override suspend fun execute(any: Any): Result<Unit, Exception> {
        return currentSubject()?.takeIf { it.isNotEmpty() }.let { subjectId ->
            if (null != subjectId) {
                Success(deviceDiscoveryRepository.startMonitoring(DeviceRole.SLAVE, subjectId))
            } else {
                Failure(Exception())
            }
        }
    }

    /**
     * The subject in use, or an empty id when none is stored.
     */
    private suspend fun currentSubject(): String = subjectRepository.getActualSubject().getOrNull()?.id.orEmpty()
}
