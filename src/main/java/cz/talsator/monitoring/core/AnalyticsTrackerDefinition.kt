/*
 * Koin definition that builds an AnalyticsTracker from the scope's Context and the BuildType given
 * when the definition is constructed.
 */
package cz.talsator.monitoring.core

import app.analytics.AnalyticsTracker
import android.content.Context
import cz.talsator.monitoring.device.models.BuildType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class AnalyticsTrackerDefinition(private val type: BuildType) :
	Function2<Scope, ParametersHolder, AnalyticsTracker> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): AnalyticsTracker {
		// The Context resolved here is the one androidContext registers in MonitoringApplication.
		return AnalyticsTracker(scope.get(
			Context::class,
			null,
			null), this.type);
	}
}
