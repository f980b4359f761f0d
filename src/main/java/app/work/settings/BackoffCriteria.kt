package app.work.settings

import androidx.work.BackoffPolicy
import java.util.concurrent.TimeUnit

/**
 * @param backoffPolicy [BackoffPolicy.LINEAR] or [BackoffPolicy.EXPONENTIAL]
 * @param backoffDelay Initial backoff delay
 * @param timeUnit [TimeUnit] of [backoffDelay]
 */
data class BackoffCriteria(
    val backoffPolicy: BackoffPolicy,
    val backoffDelay: Long,
    val timeUnit: TimeUnit
)
