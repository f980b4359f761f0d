package app.usecase

import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import app.subject.repository.SubjectRepository

class SubjectDeviceDiscoveryUseCase(
    private val subjectRepository: SubjectRepository,
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) : BaseInputOutputUseCase<Any, Result<Unit, Exception>>() {
    override suspend fun execute(any: Any): Result<Unit, Exception> {
        // An empty subject id is treated like a missing one, so discovery only starts for a
        // non-empty id; otherwise a Failure with a bare Exception is returned.
        return currentSubject()?.takeIf { it.isNotEmpty() }.let { subjectId ->
            if (null != subjectId) {
                deviceDiscoveryRepository.startDeviceDiscovery(subjectId = subjectId)
            } else {
                Failure(Exception())
            }
        }
    }

    /**
     * Passing null asks the repository for the current subject rather than a specific one.
     */
    private suspend fun currentSubject(): String = subjectRepository.getSubject(null)
}
