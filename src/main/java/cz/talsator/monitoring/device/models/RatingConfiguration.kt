/*
 * Carries two Long monitoring values plus repeated and store-review flags.
 */
package cz.talsator.monitoring.device.models

data class RatingConfiguration(
    val nuberOfMonitoring: Long,
    val durationOfMonitorings: Long,
    val repeated: Boolean,
    val storeReviewEnabled: Boolean,
)
