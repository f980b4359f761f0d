/*
 * Builds DeviceDiscoveryRepositoryImpl from the Bonjour discoverer, the device info provider and
 * the messenger's DeviceDiscovery in the scope, plus one Koin property.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepository
import cz.talsator.monitoring.core.repositories.deviceDiscovery.DeviceDiscoveryRepositoryImpl
import cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour.BonjourDiscoverer
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.DeviceDiscovery
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class DeviceDiscoveryRepositoryDefinition : Function2<Scope, ParametersHolder, DeviceDiscoveryRepository> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): DeviceDiscoveryRepository {
		// getProperty reads the value MonitoringApplication puts into startKoin's properties under
		// this key (IOS_CORE_VERSION); if that key were absent, Koin would fail here.
		return DeviceDiscoveryRepositoryImpl(scope.get(
			BonjourDiscoverer::class, null, null),
			scope.get(
				DeviceInfoProvider::class, null, null),
			scope.get(
				DeviceDiscovery::class, null, null),
			scope.getProperty("ios_core_version"));
	}
}
