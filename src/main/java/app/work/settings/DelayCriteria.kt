/*
 * Initial delay for one-time work, given as an amount and its unit.
 */
package app.work.settings

import java.util.concurrent.TimeUnit

data class DelayCriteria(
    val initialDelay: Long,
    val timeUnit: TimeUnit
)
