package app.work.settings

import androidx.work.Constraints

/**
 * @param workId id which can be used to find work in [WorkManager]
 * @param constraints [Constraints] of this work
 * @param delayCriteria Initial delay criteria
 * @param backoffCriteria Work retry criteria
 * @param data To be passed to the worker
 *
 * @see [OneTimeWorkRequest].[Builder]().setInitialDelay
 */
data class OneTimeWorkerSettings(
    val workId: String,
    val constraints: Constraints,
    val delayCriteria: DelayCriteria,
    val backoffCriteria: BackoffCriteria,
    val data: Any
)
