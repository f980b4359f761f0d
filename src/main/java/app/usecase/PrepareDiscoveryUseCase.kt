package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import subject.SubjectRepository

/**
 * Output is a Result carrying Unit; it depends on the user, subject and discovery repositories.
 */
class PrepareDiscoveryUseCase(
        private val userRepository: UserRepository,
        private val subjectRepository: SubjectRepository,
        private val deviceDiscoveryRepository: DeviceDiscoveryRepository
) : BaseOutputUseCase<Result<Unit, Exception>>()
