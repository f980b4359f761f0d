/*
 * Maps ISO 8601 period strings to week, month or year entries with fixed day counts.
 */
package cz.talsator.monitoring.core.models

enum class SubscriptionPeriod(val isoDuration: String, val days: Int) {
    WEEK("P1W", 7),
    MONTH("P1M", 31),
    YEAR("P1Y", 365);

    companion object {
        /**
         * Only an exact string match succeeds, so input such as P2W yields null.
         */
        fun fromIsoDuration(value: String): SubscriptionPeriod? {
            return values().find { it.isoDuration == value }
        }
    }
}
