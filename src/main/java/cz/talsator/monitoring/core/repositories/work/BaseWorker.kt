/*
 * Common base for the app's coroutine workers, giving them the JSON input reader and a shared
 * retry cap.
 */
package cz.talsator.monitoring.core.repositories.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import timber.log.Timber

abstract class BaseWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Missing input yields an empty string, not null.
     */
    protected fun getDataJson() = inputData.getString("data").orEmpty()

    // Retries until the fifth attempt, then gives up.
    protected fun retryOrFail(e: Exception): Result {
        Timber.w("Retry or fail: $e")
        // runAttemptCount starts at 0, so the fifth run sees 5 and fails instead of retrying.
        val currentAttempt = runAttemptCount + 1
        val maxAttempts = 5
        return if (currentAttempt < maxAttempts) {
            Result.retry()
        } else {
            Result.failure()
        }
    }

    companion object
}
