/*
 * Each get uses a null qualifier and null parameters, so Koin takes the default unqualified
 * binding of that type. The arguments must stay in the order of PlayBillingRepository's
 * constructor.
 */
package cz.talsator.monitoring.core

import app.billing.BillingRepository
import app.billing.PlayBillingRepository
import billing.BillingClient2
import cz.talsator.monitoring.device.config.DeviceConfig
import cz.talsator.monitoring.network.NetworkClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.work.WorkScheduler

/**
 * Koin factory building the Play billing repository from four scope dependencies, including the
 * WorkScheduler that WorkSchedulerDefinition supplies.
 */
internal class BillingRepositoryDefinition : Function2<Scope, ParametersHolder, BillingRepository> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): BillingRepository {
		// If any of the four types has no binding, Koin fails here rather than at the call site.
		return PlayBillingRepository(
			scope.get(
				BillingClient2::class, null, null),
			scope.get(DeviceConfig::class, null, null),
			scope.get(
				NetworkClient::class, null, null),
			scope.get(
				WorkScheduler::class, null, null));
	}
}
