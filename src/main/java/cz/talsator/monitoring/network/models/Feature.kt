/*
 * Enumerates four feature flags, from WHITE_NOISE to CUSTOMIZABLE_PREMIUM_PERIOD.
 */
package cz.talsator.monitoring.network.models

enum class Feature {
    WHITE_NOISE,
    DARK_MODE,
    LIFETIME,
    CUSTOMIZABLE_PREMIUM_PERIOD,
}
