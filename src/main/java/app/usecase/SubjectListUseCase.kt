package app.usecase

import app.subject.SubjectRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.SubjectWithState
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result

/**
 * The input is a Boolean and the output a list of subjects with their state; the three
 * repositories are held but not used in this class body.
 */
class SubjectListUseCase(
    private val userRepository: UserRepository,
    private val subjectRepository: SubjectRepository,
    private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) : BaseInputOutputUseCase<
        Boolean,
        Result<List<SubjectWithState>, Exception>
        >() {

}
