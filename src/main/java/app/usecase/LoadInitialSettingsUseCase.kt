/*
 * Builds the starting monitoring settings for a subject by reading four sources in turn: the group
 * id, the extended device info, the account state and the server settings. Each read unwraps a
 * Result, and the four values are gathered into one InitialMonitoringSettings.
 */
package app.usecase

import app.device.repository.DeviceRepository
import app.monitoring.servers.ServerRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Subject

class LoadInitialSettingsUseCase(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
    private val serverRepository: ServerRepository,
) : BaseInputOutputUseCase<Subject, Result<InitialMonitoringSettings, Exception>>() {

    /**
     * Steps run in order and the first Failure returns at once, so later repositories are not
     * queried; for example a group id failure skips device info, account state and server settings.
     */
    override suspend fun execute(subject: Subject): Result<InitialMonitoringSettings, Exception> {
        // The group id becomes the authToken local and later fills the groupId field of the
        // settings.
        val authToken = when (val authTokenResponse = userRepository.getGroupId()) {
            is Failure -> return authTokenResponse
            is Success -> authTokenResponse.value
        }

        val extendedDeviceInfo = when (val deviceInfoResponse = deviceRepository.getExtendedDeviceInfo()) {
            is Failure -> return deviceInfoResponse
            is Success -> deviceInfoResponse.value
        }

        // Account state is requested with isOnline set to false, and the repository decides what
        // that flag changes.
        val userAccountState = when (val accountStateResponse = userRepository.getUserAccountState(isOnline = false)) {
            is Failure -> return accountStateResponse
            is Success -> accountStateResponse.value
        }

        // A server settings failure here fails the whole load, unlike device registration, where
        // the result of this same call is ignored.
        val serverSettings = when (val serverSettingsResponse = serverRepository.getServersSettings()) {
            is Failure -> return serverSettingsResponse
            is Success -> serverSettingsResponse.value
        }

        // This is reached only when all four reads succeeded, and the subject is passed through
        // untouched from the input.
        return Success(
            InitialMonitoringSettings(
                subject = subject,
                extendedDeviceInfo = extendedDeviceInfo,
                groupId = authToken,
                userAccountState = userAccountState,
                serverSettings = serverSettings
            )
        )
    }
}
