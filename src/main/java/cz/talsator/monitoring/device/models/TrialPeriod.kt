/*
 * Holds trial and refresh durations in seconds, with refreshable and disabled flags.
 */
package cz.talsator.monitoring.device.models

data class TrialPeriod(
    val refreshable: Boolean,
    val trialPeriodSec: Long,
    val refreshedTrialPeriodSec: Long,
    val refreshPeriodSec: Long,
    val disabled: Boolean,
)
