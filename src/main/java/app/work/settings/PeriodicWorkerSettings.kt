/*
 * Unique work id, constraints and repeat interval for a periodic request.
 */
package app.work.settings

import androidx.work.Constraints

data class PeriodicWorkerSettings(
    val workId: String,
    val constraints: Constraints,
    val repeatCriteria: RepeatCriteria
)
