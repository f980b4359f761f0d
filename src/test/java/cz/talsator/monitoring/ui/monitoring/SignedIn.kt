package cz.talsator.monitoring.ui.monitoring

import app.usecase.DeviceDiscoveryService
import app.usecase.LinkSubjectUseCase
import app.usecase.LoadInitialSettingsUseCase
import app.usecase.RemoveDeviceUseCase
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.ui.newUser
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext

/**
 * The app as a new user leaves it after Splash, sign-up and Home: device registered, account created, messenger
 * connected in the account's group, discovery started, a child "Baby" added; and the settings that
 * LoadInitialSettingsUseCase gives for monitoring it; [trialLeft] ms of trial time, if given, saved before.
 */
fun signedIn(trialLeft: Long? = null): InitialMonitoringSettings = runBlocking {
    newUser(registered = true)
    val koin = GlobalContext.get()
    koin.get<DeviceDiscoveryService>().initializeDiscovery().value()
    val subject = koin.get<LinkSubjectUseCase>().execute(Subject("", "Baby")).value()
    trialLeft?.let { koin.get<RemoveDeviceUseCase>().execute(it).value() }
    koin.get<LoadInitialSettingsUseCase>().execute(subject).value()
}

fun <T : Any> Result<T, Exception>.value(): T = when (this) {
    is Success -> value
    is Failure -> throw exception
}
