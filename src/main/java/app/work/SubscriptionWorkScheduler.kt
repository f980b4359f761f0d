/*
 * Turns worker settings into unique WorkManager requests: a periodic token refresh and a one-time
 * acknowledgement of a subscription purchase. Each public method takes settings from the worker's
 * factory, makes a request builder, and passes both to a private helper. The helper applies the
 * settings and enqueues the request under the settings' work id. With the default KEEP policies,
 * enqueueing while unfinished work with the same id exists leaves that work in place and drops the
 * new request.
 */
package app.work

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.work.settings.OneTimeWorkerSettings
import app.work.settings.PeriodicWorkerSettings
import com.google.gson.Gson
import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult
import cz.talsator.monitoring.core.repositories.work.AcknowledgeSubscriptionWorker
import cz.talsator.monitoring.core.repositories.work.RefreshTokensWorker
import cz.talsator.monitoring.device.models.BuildType
import timber.log.Timber

class SubscriptionWorkScheduler(context: Context, private val gson: Gson, private val buildType: BuildType) :
    WorkScheduler {

    private val workManager = WorkManager.getInstance(context.applicationContext)

    private fun enqueueOneTime(
        builder: OneTimeWorkRequest.Builder,
        settings: OneTimeWorkerSettings,
        policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP,
    ) {
        builder.setConstraints(settings.constraints)
        builder.setBackoffCriteria(
            settings.backoffCriteria.backoffPolicy,
            settings.backoffCriteria.backoffDelay,
            settings.backoffCriteria.timeUnit
        )
        builder.setInitialDelay(settings.delayCriteria.initialDelay, settings.delayCriteria.timeUnit)
        // The settings' data is serialized to JSON by Gson under the key "data", so the worker
        // must read and parse that key. The result must fit within WorkManager's input data size
        // limit.
        val data = workDataOf("data" to gson.toJson(settings.data))
        builder.setInputData(data)

        workManager.enqueueUniqueWork(settings.workId, policy, builder.build())
    }

    private fun enqueuePeriodic(builder: PeriodicWorkRequest.Builder, settings: PeriodicWorkerSettings, policy: ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP) {
        // Periodic settings carry no delay, backoff or input data, so only constraints are
        // applied.
        builder.setConstraints(settings.constraints)

        workManager.enqueueUniquePeriodicWork(settings.workId, policy, builder.build())
    }

    override fun enqueueRefreshTokens() {
        // Interval and constraints come from the worker's factory and depend on the build type.
        val settings = RefreshTokensWorker.createWorkRequest(buildType)
        enqueuePeriodic(
            builder = PeriodicWorkRequest.Builder(
                RefreshTokensWorker::class.java,
                settings.repeatCriteria.repeatInterval,
                settings.repeatCriteria.timeUnit
            ),
            settings = settings
        )
    }

    override fun enqueueAcknowledgement(result: SubscriptionPurchaseResult) {
        // Logs the whole purchase result at debug level.
        Timber.tag("AckSubsWorker").d("Enqueue work for purchase: $result")

        enqueueOneTime(
            builder = OneTimeWorkRequest.Builder(AcknowledgeSubscriptionWorker::class.java),
            settings = AcknowledgeSubscriptionWorker.createWorkSettings(result)
        )
    }
}
