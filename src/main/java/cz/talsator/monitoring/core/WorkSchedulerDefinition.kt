/*
 * Koin definition that builds a SubscriptionWorkScheduler from the scope's Context and Gson, plus
 * a BuildType that is fixed when the definition is created.
 */
package cz.talsator.monitoring.core

import android.content.Context
import com.google.gson.Gson
import cz.talsator.monitoring.device.models.BuildType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.work.SubscriptionWorkScheduler
import app.work.WorkScheduler

internal class WorkSchedulerDefinition(private val type: BuildType) :
	Function2<Scope, ParametersHolder, WorkScheduler> {
	override operator fun invoke(
		scope: Scope,
		it: ParametersHolder,
	): WorkScheduler {
		// Arguments go Context, then Gson, then the stored type, and each scope lookup uses a null
		// qualifier and no parameters.
		return SubscriptionWorkScheduler(scope.get(
			Context::class, null, null),
			scope.get(
				Gson::class, null, null), this.type);
	}
}
