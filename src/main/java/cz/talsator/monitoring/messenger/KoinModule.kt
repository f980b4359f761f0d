/*
 * Registers the messaging singletons with Koin: a local broker, an MQTT repository, and discovery
 * components that depend on that repository.
 */
package cz.talsator.monitoring.messenger

import com.google.gson.Gson
import cz.talsator.monitoring.messenger.clone.MqttCloneImpl
import cz.talsator.monitoring.messenger.local.LocalMqttBrokerImpl
import cz.talsator.monitoring.messenger.local.MqttBroker
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.DeviceDiscovery
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.MqttDeviceDiscoveryImpl
import app.discovery.DeviceDiscoveryAdapter
import app.discovery.DeviceDiscoveryListener
import org.koin.core.module.Module
import org.koin.dsl.module

val messengerModule: Module = module {
    single<MqttBroker> { LocalMqttBrokerImpl() }
    // Needs a Gson definition from another module and the "base_topic" property. Either one
    // missing makes resolution fail.
    single<MessengerRepository> { MqttCloneImpl(get<Gson>(), getProperty("base_topic")) }
    // Because this is a single, this adapter and the discovery below share one repository
    // instance.
    single<DeviceDiscoveryListener> { DeviceDiscoveryAdapter(get<MessengerRepository>()) }
    // Reads the "ios_core_version" property; it must be set at Koin start or resolution fails.
    single<DeviceDiscovery> {
        MqttDeviceDiscoveryImpl(
            get<MessengerRepository>(),
            getProperty("ios_core_version"),
        )
    }
}
