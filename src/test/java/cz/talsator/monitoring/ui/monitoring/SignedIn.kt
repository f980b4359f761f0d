package cz.talsator.monitoring.ui.monitoring

import app.usecase.DeviceDiscoveryService
import app.usecase.GetAppStateUseCase
import app.usecase.LoadInitialSettingsUseCase
import app.usecase.RegisterUserUseCase
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Subject
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/**
 * The app as a new user leaves it after Splash and sign-up: device registered, account created, messenger
 * connected in the account's group, discovery started as Home starts it; and the settings LoadInitialSettingsUseCase gives for monitoring [subject].
 */
fun signedIn(subject: Subject): InitialMonitoringSettings = runBlocking {
    RuntimeEnvironment.getApplication()
    val koin = GlobalContext.get()
    koin.get<GetAppStateUseCase>().execute()
    koin.get<RegisterUserUseCase>().execute(RegisterUserUseCase.Input("${UUID.randomUUID()}@example.com", "password1", false))
    koin.get<GetAppStateUseCase>().execute()
    koin.get<DeviceDiscoveryService>().initializeDiscovery()
    when (val result = koin.get<LoadInitialSettingsUseCase>().execute(subject)) {
        is Success -> result.value
        is Failure -> throw result.exception
    }
}
