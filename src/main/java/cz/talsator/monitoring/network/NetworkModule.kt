/*
 * Builds a Koin module that registers one shared NetworkClient, a NetworkImpl built from five
 * injected dependencies, the api_key and User-Agent properties and the build type.
 */
package cz.talsator.monitoring.network

import cz.talsator.monitoring.device.models.BuildType
import org.koin.core.module.Module
import org.koin.dsl.module

fun createNetworkModule(buildType: BuildType): Module = module {
    single<NetworkClient> {
        NetworkImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
            getProperty("api_key"),
            getProperty("User-Agent"),
            buildType
        )
    }
}
