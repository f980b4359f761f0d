/*
 * Koin definition that builds ServersSettingsRepositoryImpl from the scope's NetworkClient and
 * DeviceDiscoveryListener and returns it as a ServerRepository.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.network.NetworkClient
import app.discovery.DeviceDiscoveryListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.monitoring.servers.ServerRepository
import app.monitoring.servers.ServersSettingsRepositoryImpl

internal class ServerRepositoryDefinition : Function2<Scope, ParametersHolder, ServerRepository> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): ServerRepository {
		// Each get passes the class with a null qualifier and null parameters, which selects the
		// default unqualified definition of that type.
		return ServersSettingsRepositoryImpl(
			scope.get(
				NetworkClient::class, null, null), scope.get(
				DeviceDiscoveryListener::class, null, null));
	}
}
