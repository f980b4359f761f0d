package app.usecase

import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Result
import app.device.repository.DeviceRepository

/**
 * Declares an output of Boolean or Exception but shows no body; both repositories are held without
 * being used here.
 */
class DeviceStatusUseCase(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
) : BaseOutputUseCase<Result<Boolean, Exception>>()
