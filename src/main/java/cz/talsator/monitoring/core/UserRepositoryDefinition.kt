/*
 * Koin factory that assembles UserRepositoryImpl from five scope lookups and returns it as the
 * UserRepository type that many definitions here fetch.
 */
package cz.talsator.monitoring.core

import com.google.gson.Gson
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.core.repositories.user.UserRepositoryImpl
import cz.talsator.monitoring.device.config.DeviceConfig
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.NetworkClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserRepositoryDefinition : (Scope, ParametersHolder) -> UserRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserRepository {
        // Lookups run in constructor order with Gson first, and if any type lacks a definition,
        // Koin's get throws and no repository is built.
        return UserRepositoryImpl(
            scope.get<Gson>(),
            scope.get<NetworkClient>(),
            scope.get<DeviceStorage>(),
            scope.get<DeviceInfoProvider>(),
            scope.get<DeviceConfig>()
        )
    }
}
