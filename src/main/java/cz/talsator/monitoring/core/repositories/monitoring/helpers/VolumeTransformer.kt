package cz.talsator.monitoring.core.repositories.monitoring.helpers

import timber.log.Timber

/**
 * Transform volume level received from rtc connection.
 *
 */
internal object VolumeTransformer {

    /**
     * Transform input audio level `[-90 to -10]`(dBov) to app internal value `[0 - 100]`.
     *
     * @param audioLevel The input audio level received from rtc connection.
     * @return The app internal audio level.
     */
    fun convertLevelIn(audioLevel: Int): Int {
        // Scales the 80 dB input range onto 100 steps, e.g. -50 -> 40 * 1.25 = 50. toInt truncates
        // toward zero, so -10.5 dBov gives 99; values outside the range are clamped.
        val transformedValue = ((audioLevel + 90) * 1.25f)
            .toInt()
            .coerceIn(0, 100)

        Timber.tag("LevelIn").i("$audioLevel -> ${((audioLevel + 90) * 1.25f)} -> $transformedValue")

        return transformedValue
    }

    /**
     * Transform app internal audio level `[0 - 100]` to output audio level `[-90 to -10]`.
     *
     * @param audioLevel The output audio level received from application.
     * @return The output audio level for rtc connection.
     */
    fun convertLevelOut(audioLevel: Int): Int {
        // Inverse of convertLevelIn, e.g. 50 -> 40 - 90 = -50. Truncation toward zero rounds up
        // for negatives, so 1 -> -89.2 -> -89, and round trips may differ by one step.
        val transformedValue = ((audioLevel * 0.8f) - 90)
            .toInt()
            .coerceIn(-90, -10)

        Timber.tag("LevelOut").i("$audioLevel -> ${((audioLevel * 0.8f) - 90)} -> $transformedValue")

        return transformedValue
    }

    /**
     * Transform input audio threshold `[-120 to -10]`(dBov) to app internal value `[0 - 100]`.
     *
     * @param audioThreshold The input audio threshold value received from rtc connection.
     * @return The app internal audio threshold value.
     */
    fun convertThresholdIn(audioThreshold: Int): Int {
        // Maps the 110 dB range onto 100 steps, e.g. -65 -> 55 / 1.1 = 50. Inputs below -120 clamp
        // to 0 and above -10 clamp to 100.
        val transformedValue = ((audioThreshold + 120) / 1.1f)
            .toInt()
            .coerceIn(0, 100)

        Timber.tag("ThresholdIn").i("$audioThreshold -> ${(audioThreshold + 120) / 1.1f} -> $transformedValue")

        return transformedValue
    }

    /**
     * Transform app internal audio threshold `[0 - 100]` to output audio threshold `[-120 to -10]`.
     *
     * @param audioThreshold The output audio threshold value received from application.
     * @return The output audio threshold value for rtc connection.
     */
    fun convertThresholdOut(audioThreshold: Int): Int {
        // Inverse of convertThresholdIn, e.g. 50 -> 55 - 120 = -65; 101 or more clamps to -10.
        val transformedValue = ((audioThreshold * 1.1f) - 120)
            .toInt()
            .coerceIn(-120, -10)

        Timber.tag("ThresholdOut").i("$audioThreshold -> ${((audioThreshold * 1.1f) - 120)} -> $transformedValue")

        return transformedValue
    }
}
