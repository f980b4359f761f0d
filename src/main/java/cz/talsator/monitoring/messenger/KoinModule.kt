package cz.talsator.monitoring.messenger

import broker.MqttBroker
import com.google.gson.Gson
import cz.talsator.monitoring.messenger.clone.MqttCloneImpl
import cz.talsator.monitoring.messenger.local.LocalMqttBrokerImpl
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.DeviceDiscovery
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.MqttDeviceDiscoveryImpl
import app.discovery.DeviceDiscoveryAdapter
import app.discovery.DeviceDiscoveryListener
import handler.CoreVersionHandler
import handler.CoreVersionHandlerImpl
import org.koin.core.module.Module
import org.koin.dsl.module
import provider.CoreVersionProvider
import provider.CoreVersionProviderImpl
import repository.MessengerRepository

val messengerModule: Module = module {
    single<MqttBroker> { LocalMqttBrokerImpl() }
    // Every repository-dependent single below shares this one MqttCloneImpl, built from the
    // "base_topic" Koin property.
    single<MessengerRepository> { MqttCloneImpl(get<Gson>(), getProperty("base_topic")) }
    single<DeviceDiscoveryListener> { DeviceDiscoveryAdapter(get<MessengerRepository>()) }
    // The three singles here all read the same "ios_core_version" property; each needs it set at
    // Koin start or resolution fails.
    single<CoreVersionProvider> {
        CoreVersionProviderImpl(
            get<MessengerRepository>(),
            getProperty("ios_core_version"),
        )
    }

    single<CoreVersionHandler> {
        CoreVersionHandlerImpl(
            get<MessengerRepository>(),
            getProperty("ios_core_version"),
        )
    }

    single<DeviceDiscovery> {
        MqttDeviceDiscoveryImpl(
            get<MessengerRepository>(),
            getProperty("ios_core_version"),
        )
    }
}
