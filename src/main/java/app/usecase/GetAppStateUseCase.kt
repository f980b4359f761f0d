/*
 * Works out which of three pairing states to report, running launch side effects in a fixed order
 * before that: a storage version check, refresh-token work, a billing reset and purchase sync, and
 * then a discovery message to the messenger server. The device id, server settings and device info
 * are required, and a Failure from any of them is returned at once, which skips every later step.
 * The group id is optional and falls back to an empty string. The state comes from three
 * user-repository Booleans, with the onboarding flag checked first.
 */
package app.usecase

import app.billing.BillingRepository
import app.device.repository.DeviceRepository
import app.monitoring.servers.ServerRepository
import app.work.WorkScheduler
import cz.talsator.monitoring.core.domain.BaseOutputUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.AppState
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.Platform
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import timber.log.Timber

class GetAppStateUseCase(
    private val deviceRepository: DeviceRepository,
    private val serverRepository: ServerRepository,
    private val userRepository: UserRepository,
    private val workScheduler: WorkScheduler,
    private val billingRepository: BillingRepository,
    private val iosCoreVersion : String
) :
    BaseOutputUseCase<Result<GetAppStateUseCase.PairingState, Exception>>() {

    enum class PairingState {
        TUTORIAL,
        PAIRING,
        PAIRED
    }

    override suspend fun execute(): Result<PairingState, Exception> {
        deviceRepository.checkStorageVersion()

        // schedule worker
        workScheduler.enqueueRefreshTokens()

        billingRepository.resetConfig()
        billingRepository.syncPurchases()

        // A Failure is returned as this use case's own result; by then the storage check,
        // scheduling and billing calls above have already run.
        val deviceId = when (val deviceIdResult = deviceRepository.getDeviceId()) {
            is Success -> deviceIdResult.value
            is Failure -> return deviceIdResult
        }

        // Stays empty if the group id lookup fails, and that empty value is still logged and
        // passed to sendDiscovery.
        var groupId = ""

        // Only mqttServer from the settings is used.
        val server = when (val messengerResult = serverRepository.getServersSettings()) {
            is Success -> messengerResult.value.mqttServer
            is Failure -> return messengerResult
        }

        // Connect to MQTT
        when (val groupIdResult = userRepository.getGroupId()) {
            is Success -> {
                groupId = groupIdResult.value
            }
            is Failure -> {}
        }
        Timber.d("Connect messenger server = $server, deviceId = $deviceId, groupId = $groupId")

        val deviceInfo = when (val deviceInfoResult = deviceRepository.getDeviceInfo()) {
            is Success -> deviceInfoResult.value
            is Failure -> return deviceInfoResult
        }
        // iosCoreVersion fills both version and coreVersion; the role starts as UNDEFINED with no
        // subject ids, and the state is BACKGROUND.
        val device = DeviceDiscoveryMessageData.Device(
            version = iosCoreVersion,
            platform = Platform.ANDROID,
            role = DeviceRole.UNDEFINED,
            subjectIds = mutableSetOf(),
            coreVersion = iosCoreVersion,
            deviceName = deviceInfo.name,
            appState = AppState.BACKGROUND
        )
        serverRepository.sendDiscovery(server, deviceId, groupId, device)

        val isRegistered = userRepository.isRatingRequested()
        val isTutorialDone = userRepository.isOnboardingDone()

        if (!isTutorialDone) {
            return Success(PairingState.TUTORIAL)
        }
        // Reached only once onboarding is done; the Boolean this call returns is what decides
        // isPaired.
        val isPaired = userRepository.deleteAccountLocally()

        // If isPaired and isRegistered are both false, the result is PAIRING; if either is true
        // (for example false and true), the result is PAIRED.
        return Success(if (!isPaired && !isRegistered) PairingState.PAIRING else PairingState.PAIRED)
    }
}
