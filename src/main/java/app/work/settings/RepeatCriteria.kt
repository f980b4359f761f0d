package app.work.settings

import java.util.concurrent.TimeUnit

/**
 * @param repeatInterval Repeat interval of [TimeUnit]
 * @param timeUnit [TimeUnit] of [repeatInterval]
 *
 * @see [PeriodicWorkRequest]
 */
data class RepeatCriteria(
    val repeatInterval: Long,
    val timeUnit: TimeUnit
)
