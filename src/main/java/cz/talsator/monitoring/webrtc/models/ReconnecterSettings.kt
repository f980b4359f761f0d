/*
 * Timing thresholds for reconnect handling, all in milliseconds.
 */
package cz.talsator.monitoring.webrtc.models

data class ReconnecterSettings(
    val disconnectTimeoutInMs: Long,
    val generalMessageTimeoutInMs: Long,
    val disconnectedIntervalThresholdInMs: Long
) {
    companion object {
        /**
         * The shared defaults are a 5 s disconnect timeout, a 3 s message timeout and a 30 s
         * disconnected threshold.
         */
        val DEFAULT: ReconnecterSettings = ReconnecterSettings(
            disconnectTimeoutInMs = 5000L,
            generalMessageTimeoutInMs = 3000L,
            disconnectedIntervalThresholdInMs = 30000L
        )
    }
}
