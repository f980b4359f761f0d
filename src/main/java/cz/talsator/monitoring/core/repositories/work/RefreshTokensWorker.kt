/*
 * Periodic job that renews the network client's auth tokens and reports the outcome to
 * WorkManager. A Failure from the refresh goes through BaseWorker's capped retry, while either
 * Success outcome ends the run normally. createWorkRequest picks the schedule by build type.
 */
package cz.talsator.monitoring.core.repositories.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import app.work.settings.PeriodicWorkerSettings
import app.work.settings.RepeatCriteria
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.network.NetworkClient
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class RefreshTokensWorker(context: Context, workerParams: WorkerParameters) :
    BaseWorker(context, workerParams), KoinComponent {

    private val tokenRepository: NetworkClient by inject()

    override suspend fun doWork(): Result {
        return when (val result = tokenRepository.refreshTokens()) {
            is Success -> {
                // The Boolean only chooses the log text: false means there were no tokens, which
                // still counts as success.
                Timber.d(if (result.value) "Tokens successfully refreshed." else "Tokens are empty, nothing to refresh.")
                Result.success()
            }
            is Failure -> {
                Timber.e("Tokens refresh failed.")
                retryOrFail(result.exception)
            }
        }
    }

    companion object {

        /**
         * Debug builds repeat every 15 minutes, the shortest period WorkManager allows, and use
         * their own work name; release builds repeat every 7 days.
         */
        fun createWorkRequest(
            buildType: BuildType
        ) = if (buildType.isDebug) {
            PeriodicWorkerSettings(
                "work_refresh_tokens_debug",
                CONSTRAINTS,
                RepeatCriteria(15L, TimeUnit.MINUTES)
            )
        } else {
            PeriodicWorkerSettings(
                "work_refresh_tokens",
                CONSTRAINTS,
                RepeatCriteria(7L, TimeUnit.DAYS)
            )
        }

        /**
         * Both schedules wait for a connected network.
         */
        private val CONSTRAINTS: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }
}
